/*
 * Lets the user pick a payment target by scanning a QR code with the camera or by pasting text
 * from the clipboard, then opens the send-funds screen for it. Both inputs go through
 * processAddressString, which tries a bitcoin URI, then a gem URI, then a bare address pattern. It
 * rejects the user's own btc or gem address and reports the outcome through
 * ProcessAddressStringCallback. The camera steps run in order: createView checks or requests the
 * permission, createCameraSource builds the detector and source, onResume starts the preview,
 * onPause stops it and onFragmentDestroy releases it. The graphic overlay calls onBarcodeCapture,
 * which posts the first barcode's text to handleScanResult on the UI thread.
 */
package org.mimerel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bitcoinj.uri.BitcoinURI;
import org.bitcoinj.uri.BitcoinURIParseException;
import org.mimerel.analytics.mixpanel.events.SendToAddressOpenedEvent;
import org.mimerel.analytics.mixpanel.events.SendToAddressPasteAddressEvent;
import org.mimerel.analytics.mixpanel.events.SendToAddressQRScanEvent;
import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.data.entities.GemURI;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.scanner.BarcodeGraphic;
import org.mimerel.ui.scanner.BarcodeTrackerFactory;
import org.mimerel.ui.scanner.CameraSource;
import org.mimerel.ui.scanner.CameraSourcePreview;
import org.mimerel.ui.scanner.GraphicOverlay;
import org.mimerel.util.Analytics;
import org.mimerel.util.ClipboardUtil;
import org.mimerel.util.Logger;
import org.mimerel.util.Utils;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsSendToAddressActivity extends BaseFragment {

    private static final String TAG = GemsSendToAddressActivity.class.getSimpleName();

    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResultFragment; results carrying any other code are ignored.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Fixed at construction from the "type" argument. It decides which URI type wraps a bare
     * address and which currency is named in the clipboard error.
     */
    private final Wallet mWallet;

    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    private CameraSource mCameraSource;
    /**
     * Registered on the overlay in createView and removed after a scan error, so a failed scan
     * stops triggering further captures.
     */
    private GraphicOverlay.OnCaputreListener mOnCaputreListener = new GraphicOverlay.OnCaputreListener() {
        @Override
        public void onCapture() {
            onBarcodeCapture();
        }
    };

    public GemsSendToAddressActivity(Bundle args) {
        super(args);
        String type = args.getString("type");
        Logger.info(TAG, "type " + type);
        // Only a type equal to the btc currency name selects the btc wallet; any other value,
        // including a missing one, selects the gem wallet.
        mWallet = GetGems.btc().getCurrency().getName().equals(type) ? GetGems.btc() : GetGems.gem();
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GemsQRCode", org.mimerel.getgems.R.string.GemsQRCode));
        // The built-in bar is hidden; backImageView in the layout closes the screen instead.
        actionBar.setVisibility(View.GONE);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment(false);
                }
            }
        });

        fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_send_to_address_layout, null);

        final View backImageView = fragmentView.findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment(false);
            }
        });

        context.getPackageManager();

        mPreview = (CameraSourcePreview) fragmentView.findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay) fragmentView.findViewById(R.id.graphicOverlay);

        mGraphicOverlay.setOnCaputreListener(mOnCaputreListener);

        final TextView textViewTapAddress = (TextView) fragmentView.findViewById(R.id.textViewTapAddress);
        textViewTapAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPasteAddressClick();
            }
        });
        Analytics.track(new SendToAddressOpenedEvent().type(mWallet.getCurrency()));

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(getParentActivity(), Manifest.permission.CAMERA);
        // With permission already granted the source is built here and started later by onResume;
        // otherwise it stays null until the permission result arrives.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, false);
        } else {
            requestCameraPermission();
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the camera off while mCameraSource is null, as happens while permission is still
        // pending.
        startCameraSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Scan path: an error alert closes the scanner once confirmed, while a valid target opens the
     * send screen and records the scanned address.
     */
    public void handleScanResult(String s) {

        Logger.info(TAG, "Handle Result %s for %s wallet", s, mWallet.getCurrencyName());

        processAddressString(s, new ProcessAddressStringCallback() {
            @Override
            public void onInvalidAddress(String text, Exception x) {
                // Detaching the capture listener first keeps new frames from opening more alerts
                // while this one is shown.
                mGraphicOverlay.setOnCaputreListener(null);

                Logger.error(TAG, "got invalid uri: '" + text + "'" + x.getLocalizedMessage());
                needShowErrorAlert(LocaleController.formatString("GemsInvalidQRData", org.mimerel.getgems.R.string.GemsInvalidQRData, text),
                        new DialogClickListener() {
                            @Override
                            public void onPositive() {
                                finishFragment(false);
                            }
                        });
            }

            @Override
            public void onTryToSendToOwnAddress(String text) {
                mGraphicOverlay.setOnCaputreListener(null);
                needShowErrorAlert(LocaleController.getString("GemsCantSendToOwnAddress", org.mimerel.getgems.R.string.GemsCantSendToOwnAddress), new DialogClickListener() {
                    @Override
                    public void onPositive() {
                        finishFragment(false);
                    }
                });
            }

            @Override
            public void onProcessSuccess(BaseFragment fragment, Wallet wallet, String address) {
                Analytics.track(new SendToAddressQRScanEvent().type(wallet.getCurrency()).text(address));
                presentFragment(fragment, true);
            }
        });
    }

    /**
     * Paste path: unlike a scan, a bad clipboard value only shows an alert, and the scanner stays
     * open with its capture listener in place.
     */
    private void onPasteAddressClick() {
        Logger.info(TAG, "Pressed on Send Money");
        String address = ClipboardUtil.getInstance().readFromClipboard(getParentActivity());

        // A null clipboard read and an unparseable value show the same message, naming the
        // currency of this screen's wallet.
        if (address == null) {
            needShowErrorAlert(LocaleController.formatString("GemsNoAddressWasFoundInClipboard",
                    org.mimerel.getgems.R.string.GemsNoAddressWasFoundInClipboard, mWallet.getCurrencyDisplayName()));
        } else {
            processAddressString(address, new ProcessAddressStringCallback() {
                @Override
                public void onInvalidAddress(String text, Exception x) {
                    needShowErrorAlert(LocaleController.formatString("GemsNoAddressWasFoundInClipboard",
                            org.mimerel.getgems.R.string.GemsNoAddressWasFoundInClipboard, mWallet.getCurrencyDisplayName()));
                }

                @Override
                public void onTryToSendToOwnAddress(String text) {
                    needShowErrorAlert(LocaleController.getString("GemsCantSendToOwnAddress", org.mimerel.getgems.R.string.GemsCantSendToOwnAddress));
                }

                @Override
                public void onProcessSuccess(BaseFragment fragment, Wallet wallet, String address) {
                    Analytics.track(new SendToAddressPasteAddressEvent().type(wallet.getCurrency())
                            .address(address));
                    presentFragment(fragment, true);
                }
            });
        }
    }

    /**
     * Does nothing when callback is null. Each later parser runs only while no fragment has been
     * built, so a string accepted as a bitcoin URI is never tried as a gem URI. The wallet
     * reported on success comes from the fragment: a bitcoin URI leads to the btc wallet even on a
     * gem screen, and only a bare address follows mWallet.
     */
    private void processAddressString(String address, ProcessAddressStringCallback callback) {
        if (callback != null) {
            GemsSendFundsActivity fragment = null;
            String pureAddress = null;
            try {
                // try to bitcoin uri
                BitcoinURI uri;

                // A string containing "bitcoin" is parsed as a full URI with its scheme, and any
                // other string is parsed with the app's network parameters; a parse failure in
                // either case moves on to the gem parser.
                if (address.contains("bitcoin"))
                    uri = new BitcoinURI(address);
                else
                    uri = new BitcoinURI(SpvAPi.NETWORK_PARAMETERS, address);

                Logger.info(TAG, uri.toString());
                fragment = (GemsSendFundsActivity) GemsSendFundsActivity.newInstance(uri);
                // A URI that parses but has no address leaves pureAddress null, which ends in
                // onInvalidAddress even though a fragment was built, and the gem parser is
                // skipped.
                pureAddress = uri.getAddress() != null ? uri.getAddress().toString() : null;
            } catch (BitcoinURIParseException e) {
                Logger.debug(TAG, e.getLocalizedMessage());
            }

            if (fragment == null) {
                try {
                    GemURI uri;
                    // Same split as the bitcoin case: text containing "gemz" is parsed as a full
                    // URI, and anything else is parsed with a null first argument.
                    if (address.contains("gemz"))
                        uri = new GemURI(address);
                    else
                        uri = new GemURI(null, address);

                    Logger.info(TAG, uri.toString());
                    fragment = (GemsSendFundsActivity) GemsSendFundsActivity.newInstance(uri);
                    pureAddress = uri.getAddress() != null ? uri.getAddress().toString() : null;
                } catch (GemURI.ParseException e) {
                    Logger.debug(TAG, e.getLocalizedMessage());
                }
            }

            // try to just plain address
            if (fragment == null) {

                Pattern bitcoinAddressPattern = Pattern.compile("^[13][a-km-zA-HJ-NP-Z0-9]{26,33}$");

                Matcher matcher = bitcoinAddressPattern.matcher(address);

                if (matcher.matches()) {
                    pureAddress = address;
                    // The bare address is wrapped in a URI of this screen's own wallet type; if
                    // wrapping fails, both results are cleared, so the string is reported as
                    // invalid.
                    try {
                        if (mWallet instanceof BtcWallet)
                            fragment = (GemsSendFundsActivity) GemsSendFundsActivity.newInstance(
                                    new BitcoinURI(null, BitcoinURI.convertToBitcoinURI(address, null, null, null)));
                        else
                            fragment = (GemsSendFundsActivity) GemsSendFundsActivity.newInstance(
                                    new GemURI(null, GemURI.convertToGemzURI(address, null, null, null)));
                    } catch (BitcoinURIParseException | GemURI.ParseException e) {
                        pureAddress = null;
                        fragment = null;
                    }
                }
            }

            // The own-address check compares against both wallets, whatever URI type was parsed,
            // and it runs before success can be reported.
            if (pureAddress != null) {
                if (pureAddress.equals(GetGems.btc().getAddress()) || pureAddress.equals(GetGems.gem().getAddress())) {
                    callback.onTryToSendToOwnAddress(address);
                } else {
                    if (fragment != null)
                        callback.onProcessSuccess(fragment, fragment.getWallet(), pureAddress);
                }
            } else {
                // The exception only carries a message for the error log; it is never thrown.
                callback.onInvalidAddress(address, new RuntimeException("Address is null"));
            }
        }
    }

    /**
     * At most one of these methods is called for each processAddressString call that has a
     * non-null callback.
     */
    interface ProcessAddressStringCallback {
        void onInvalidAddress(String text, Exception x);
        void onTryToSendToOwnAddress(String text);
        void onProcessSuccess(BaseFragment fragment, Wallet wallet, String pureAddress);
    }

    @Override
    public boolean onBackPressed() {
        // Closes the screen the same way as the back image.
        finishFragment(false);
        return false;
    }


    /**
     * Builds but does not start the camera source; startCameraSource starts it on resume. Both
     * callers pass autofocus on and flash off.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getParentActivity().getApplicationContext();
        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // Each detected barcode gets a tracker from this factory that draws into mGraphicOverlay;
        // that overlay's first graphic is what onBarcodeCapture reads.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky low-storage broadcast only while one
            // is active, so a non-null result means storage is low now.
            boolean hasLowStorage = getParentActivity().registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(context, org.mimerel.getgems.R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, context.getString(org.mimerel.getgems.R.string.low_storage_error));
            }
        }

        // Requests 15 frames per second from the camera.
        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(0)
                .setRequestedFps(15.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        mCameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;

    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getParentActivity().getApplicationContext());
        // The error dialog is shown, but the method still goes on to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getParentActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // On a start failure the source is released and cleared, so later resumes skip
                // starting until a new source is built.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Releases the preview at teardown, after onPause has already stopped it.
        if (mPreview != null) {
            mPreview.release();
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);

        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            return;
        }

        // An empty result array, as from an interrupted request, counts as denied. When permission
        // is granted the source is only built here and is started by the next startCameraSource
        // call in onResume.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            createCameraSource(true, false);
            return;
        }

        // On denial nothing else happens: the scanner has no camera, but pasting from the
        // clipboard still works.
        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
    }

    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // If no rationale is needed, the system dialog is requested at once. Otherwise an
        // indefinite snackbar on the overlay explains the need, and its OK action makes the
        // request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getParentActivity(),
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(getParentActivity(), permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // The activity is kept in a final local so the snackbar listener can use it later.
        final Activity thisActivity = getParentActivity();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        Snackbar.make(mGraphicOverlay, org.mimerel.getgems.R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.OK, listener)
                .show();
    }

    /**
     * Reads only the first graphic on the overlay and posts its display value to handleScanResult
     * on the UI thread. The boolean result reports whether a barcode was found, but the overlay
     * listener ignores it.
     */
    @MainThread
    private boolean onBarcodeCapture() {
        BarcodeGraphic graphic = mGraphicOverlay.getFirstGraphic();

        Barcode barcode = null;

        if (graphic != null) {
            barcode = graphic.getBarcode();

            if (barcode != null) {
                final Barcode finalBarcode = barcode;
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handleScanResult(finalBarcode.displayValue);
                    }
                });
            } else {
                Log.d(TAG, "barcode data is null");
            }
        } else {
            Log.d(TAG, "no barcode detected");
        }

        return barcode != null;
    }

}
