/*
 * Walks the user through creating or restoring a Bitcoin wallet, using four slide pages held in
 * one array indexed by currentViewNum: a chooser, a phrase generator, a recovery form and a page
 * showing the new phrase. The action bar's done item forwards to the current page's onNextPressed,
 * and setPage slides pages in and out while updating the title, back icon and page params. Both
 * the recovery and generation paths end in finalizeActivity. It asks for a new PIN only when no
 * transaction PIN exists, then completeSetup starts the SPV client, writes preferences, notifies
 * the delegate and closes the fragment. setUser must be called before createView, because the
 * pages read the user's deposit address.
 */
package org.mimerel.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.data.entities.User;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Logger;
import org.mimerel.util.PincodeDialogUtil;
import org.mimerel.util.RxJavaUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.SlideView;

import rx.Subscriber;

public class SetupBitcoinWalletActivity extends BaseFragment {
  private static final String TAG = SetupBitcoinWalletActivity.class.getSimpleName();
  /**
   * Index into views. Page 0 is the chooser and has no named constant; the three constants below
   * match indexes 1 to 3 as filled in createView.
   */
  private int currentViewNum = 0;
  private final static int GENERATE_PHRASE_PAGE = 1;
  private final static int RECOVER_WALLET_PAGE = 2;
  private final static int FINALIZE_SETUP_PAGE = 3;
  /**
   * Told only after completeSetup succeeds; a null delegate is skipped.
   */
  Delegate mDelegate;
  private User mUser;

  public void setUser(User user) {
    mUser = user;
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  interface Delegate {
    void onSetupSuccess();
  }

  /**
   * Slot order is fixed in createView and must match the page constants, since setPage and
   * onBackPressed index this array directly.
   */
  private SlideView[] views = new SlideView[4];
  private ActionBarMenuItem mDoneActionButton;

  /**
   * Menu item id for the done button; onItemClick treats id -1 as the back arrow.
   */
  private int done_button = 1;

  @Override
  public View createView(Context context) {
    actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    actionBar.setAllowOverlayTitle(true);
    actionBar.setTitle(context.getString(org.mimerel.getgems.R.string.SetupBitcoinWallet));
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
      @Override
      public void onItemClick(int id) {
        if (id == done_button) {
          // MainView and GenerateWalletPhraseView make this button invisible in onShow, so in
          // practice presses reach the recovery or finalize page.
          views[currentViewNum].onNextPressed();
        } else if (id == -1) {
          onBackPressed();
        }
      }
    });

    ActionBarMenu menu = actionBar.createMenu();
    mDoneActionButton = menu.addItemWithWidth(done_button, R.drawable.ic_done, AndroidUtilities.dp(56));

    fragmentView = new ScrollView(context);
    ScrollView scrollView = (ScrollView)fragmentView;
    scrollView.setFillViewport(true);
    FrameLayout frameLayout = new FrameLayout(context);
    scrollView.addView(frameLayout);
    // ScrollView extends FrameLayout, so the params it created in addView are
    // FrameLayout.LayoutParams and the cast holds.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    frameLayout.setLayoutParams(layoutParams);

    views[0] = new MainView(context);
    views[1] = new GenerateWalletPhraseView(context);
    views[2] = new RecoverWalletView(context);
    views[3] = new FinalizeSetupView(context);

    // A user who already has a deposit address can only recover the existing wallet
    currentViewNum = TextUtils.isEmpty(mUser.getBtcDepositAddress()) ? 0 : RECOVER_WALLET_PAGE;
    // All four pages are stacked in the same frame at full size, with only the current one
    // visible; setPage switches between them by visibility and translation.
    for(int a = 0; a < 4; a++) {
      views[a].setVisibility(a == currentViewNum ? View.VISIBLE : View.GONE);
      frameLayout.addView(views[a]);
      layoutParams = (FrameLayout.LayoutParams)views[a].getLayoutParams();
      layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
      views[a].setLayoutParams(layoutParams);
    }

    actionBar.setTitle(views[currentViewNum].getHeaderName());

    // Runs after the menu exists, so onShow on the starting page can safely set the done button's
    // visibility through mDoneActionButton.
    for (int a = 0; a < views.length; a++) {
      if (currentViewNum == a) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        views[a].setVisibility(View.VISIBLE);
        views[a].onShow();
      } else {
        views[a].setVisibility(View.GONE);
      }
    }

    actionBar.setBackgroundColor(Theme.HEADER_COLOR);
    return fragmentView;
  }

  /**
   * page is an index into views and back picks the slide direction. Params reach setParams before
   * onShow, so FinalizeSetupView already holds its phrase when it fills its text.
   */
  public void setPage(final int page, boolean animated, Bundle params, boolean back) {
    if (Build.VERSION.SDK_INT > 13) {
      final SlideView outView = views[currentViewNum];
      final SlideView newView = views[page];
      // Updated before the 300 ms slide starts, so done or back presses during the animation
      // already go to the new page.
      currentViewNum = page;

      actionBar.setBackButtonImage(newView.needBackButton() ? R.drawable.ic_ab_back : 0);
      newView.setParams(params);
      actionBar.setTitle(newView.getHeaderName());
      newView.onShow();

      // With a display width of 1080, a forward move starts the new page at x 1080 and slides it
      // to 0 while the old page moves to -1080; a back move mirrors both signs.
      newView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
      outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        @SuppressLint("NewApi")
        public void onAnimationEnd(Animator animation) {
          // Resetting x after hiding lets the page reappear in place if it is later shown by the
          // non-animated branch.
          outView.setVisibility(View.GONE);
          outView.setX(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      }).setDuration(300).translationX(back ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();

      newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          // The incoming page was GONE, so it becomes visible only when its slide begins.
          newView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      }).setDuration(300).translationX(0).start();
    } else {
      // Pre-API-14 branch: the pages swap at once through visibility, with no animation.
      actionBar.setBackButtonImage(views[page].needBackButton() ? R.drawable.ic_ab_back : 0);
      views[currentViewNum].setVisibility(View.GONE);
      currentViewNum = page;
      views[page].setParams(params);
      views[page].setVisibility(View.VISIBLE);
      actionBar.setTitle(views[page].getHeaderName());
      views[page].onShow();
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the item's slot in the action bar, so the title does not
   * shift between pages.
   */
  private void setDoneActionButtonVisibility(boolean visibility) {
    mDoneActionButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public boolean onBackPressed() {
    // The recovery page is also the start page for users who already have a deposit address, so
    // back closes the fragment there instead of returning to the chooser. Only the generate page
    // slides back to page 0; every path returns false.
    if (currentViewNum == 0 || currentViewNum == RECOVER_WALLET_PAGE) {
      finishFragment();
    } else if (currentViewNum == GENERATE_PHRASE_PAGE) {
      setPage(0, true, null, true);
    }
    return false;
  }

  @Override
  public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    super.onActivityResultFragment(requestCode, resultCode, data);
    // Results go to whichever page is current; in this class only GenerateWalletPhraseView
    // overrides this.
    views[currentViewNum].onActivityResultFragment(requestCode, resultCode, data);
  }

  class MainView extends SlideView {
    public MainView(Context context) {
      super(context);

      inflate(context, org.mimerel.getgems.R.layout.layout_setup_btc_wallet, this);
      View view = findViewById(org.mimerel.getgems.R.id.newWalletTextView);
      // The new-wallet option appears only when the user has no deposit address; the recover
      // option is always available.
      view.setVisibility(TextUtils.isEmpty(mUser.getBtcDepositAddress()) ? View.VISIBLE : View.GONE);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setPage(GENERATE_PHRASE_PAGE, true, null, false);
        }
      });
      findViewById(org.mimerel.getgems.R.id.recoverWalletTextView).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setPage(RECOVER_WALLET_PAGE, true, null, false);
        }
      });
    }

    @Override
    public void onShow() {
      setDoneActionButtonVisibility(false);
    }

    @Override
    public String getHeaderName() {
      return getParentActivity().getString(org.mimerel.getgems.R.string.SetupBitcoinWallet);
    }

    @Override
    public boolean needBackButton() {
      return true;
    }
  }

  class RecoverWalletView extends SlideView {
    private final EditText mPassphraseEditText;
    /**
     * Blocks repeated done presses while a check runs. It is cleared on every outcome: an invalid
     * phrase, an error, or completion.
     */
    private boolean mPressedNext;

    public RecoverWalletView(Context context) {
      super(context);

      inflate(context, org.mimerel.getgems.R.layout.layout_recover_btc_wallet, this);
      mPassphraseEditText = (EditText) findViewById(org.mimerel.getgems.R.id.secretPhraseEditText);
    }

    private void onDoneClick() {
      final String passphrase = mPassphraseEditText.getText().toString();
      // The local format check runs first, so a malformed phrase never reaches the network check.
      if (SpvAPi.isPassphraseValid(passphrase) == false) {
        needShowAlert(getParentActivity().getString(org.mimerel.getgems.R.string.SecretPhraseInvalid));
        mPressedNext = false;
      } else {
        // With no address on record, the phrase is accepted as is. Otherwise the use case must
        // confirm that the phrase derives the stored deposit address before setup proceeds.
        if (TextUtils.isEmpty(mUser.getBtcDepositAddress())) {
          finalizeActivity(passphrase, false);
        } else {
          needShowProgress();
          UseCaseFactory.getInstance().createIsAddressFromPassphrase().setAddress(mUser.getBtcDepositAddress())
                          .setPassphrase(passphrase).execute(new RxJavaUtil.RetroSubscriber<Boolean>() {
            @Override
            public void onError(RxJavaUtil.InternalError internalError) {
              AndroidUtilities.hideKeyboard(mPassphraseEditText);
              needHideProgress();
              String errorMessage = internalError.getReadableText();
              // Connectivity failures show a generic no-data message in place of the error's own
              // text.
              if (internalError.isNetworkConnectivityException()) {
                errorMessage = getContext().getString(org.mimerel.getgems.R.string.GemsNoDataHaveNetwork);
              }
              needShowErrorAlert(errorMessage);
              mPressedNext = false;
            }

            @Override
            public void onCompleted() {
              // Under the Rx contract this follows onNext, so after a false result the user stays
              // on this page with the guard cleared and can try again.
              AndroidUtilities.hideKeyboard(mPassphraseEditText);
              needHideProgress();
              mPressedNext = false;
            }

            @Override
            public void onNext(Boolean valid) {
              if (valid) {
                finalizeActivity(passphrase, false);
              } else {
                needShowErrorAlert(getParentActivity().getString(org.mimerel.getgems.R.string.GemsClientVerificationUserWrongPassphrase));
              }
            }
          });
        }
      }
    }

    @Override
    public void onShow() {
      setDoneActionButtonVisibility(true);
    }

    @Override
    public void onNextPressed() {
      if (mPressedNext) {
        return;
      }
      mPressedNext = true;
      onDoneClick();
    }

    @Override
    public String getHeaderName() {
      return getParentActivity().getString(org.mimerel.getgems.R.string.SetupBitcoinWalleRecoverWalletButtonTitle);
    }

    @Override
    public boolean needBackButton() {
      return true;
    }
  }

  class GenerateWalletPhraseView extends SlideView {
    /**
     * Holds the phrase from onNext until the notice activity returns RESULT_OK, then passes it on
     * to the finalize page.
     */
    private String mGeneratedPhrase;

    public GenerateWalletPhraseView(Context context) {
      super(context);

      inflate(context, org.mimerel.getgems.R.layout.layout_generate_btc_wallet, this);
      findViewById(org.mimerel.getgems.R.id.generateRecoveryPhrase).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          onGeneratePassphraseClick();
        }
      });

      final TextView textView = (TextView) findViewById(org.mimerel.getgems.R.id.textView);
      textView.setText(Html.fromHtml(getContext().getString(org.mimerel.getgems.R.string.GenerateBitcoinPhraseText)));
    }

    private void onGeneratePassphraseClick() {
      needShowProgress();

      // onNext stores the phrase and onCompleted opens the notice; an error shows an alert and
      // leaves the user on this page.
      UseCaseFactory.getInstance().createGenerateBitcoinPassphrase().execute(new Subscriber<String>() {
        @Override
        public void onCompleted() {
          needHideProgress();

          // Request code 100 is answered in onActivityResultFragment
          getParentActivity().startActivityForResult(
                  GemsNotifyMessageActivity.createDontShowPhraseIntent(getParentActivity()), 100);
        }

        @Override
        public void onError(Throwable e) {
          Logger.error(TAG, e.getLocalizedMessage());
          needHideProgress();
          needShowErrorAlert(getContext().getString(org.mimerel.getgems.R.string.BitcoinSetupFailedToGeneratePassphraseText));
        }

        @Override
        public void onNext(String phrase) {
          Logger.info(TAG, "Generated passphrase");
          mGeneratedPhrase = phrase;
        }
      });
    }

    @Override
    public void onShow() {
      setDoneActionButtonVisibility(false);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
      // Any other result code leaves the user here; the phrase stays stored, and another tap
      // generates a new one.
      if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
        Bundle bundle = new Bundle();
        bundle.putString("phrase", mGeneratedPhrase);
        setPage(FINALIZE_SETUP_PAGE, true, bundle, false);
      }
    }

    @Override
    public String getHeaderName() {
      return getParentActivity().getString(org.mimerel.getgems.R.string.SetupBitcoinWalletNewWalletButtonTitle);
    }

    @Override
    public boolean needBackButton() {
      return true;
    }
  }

  class FinalizeSetupView extends SlideView {
    /**
     * Set from the "phrase" key by setParams, which setPage calls before onShow displays it.
     */
    private String mPhrase;
    private final TextView mTextView;

    public FinalizeSetupView(Context context) {
      super(context);

      inflate(context, org.mimerel.getgems.R.layout.gems_recovery_passphrase_layout,
              this);
      mTextView = (TextView) findViewById(org.mimerel.getgems.R.id.passphraseTextView);
      final TextView acceptTextView = (TextView) findViewById(org.mimerel.getgems.R.id.acceptTextView);
      acceptTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Tapping only swaps the check-box icon; onNextPressed does not read this state.
          acceptTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, org.mimerel.getgems.R.drawable.ic_check_box_red, 0);
        }
      });

      // The accept line fades in over 500 ms after a 2000 ms delay.
      Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
      alphaAnimation.setDuration(500);
      alphaAnimation.setStartOffset(2000);
      acceptTextView.setAnimation(alphaAnimation);
    }

    @Override
    public void onShow() {
      setDoneActionButtonVisibility(true);
      if (mTextView != null) {
        mTextView.setText(mPhrase);
      }
    }

    @Override
    public void onNextPressed() {
      finalizeActivity(mPhrase, true);
    }

    @Override
    public void setParams(Bundle params) {
      // Needs non-null params; the only setPage call that targets this page passes a bundle.
      mPhrase = params.getString("phrase");
    }

    @Override
    public String getHeaderName() {
      return getParentActivity().getString(org.mimerel.getgems.R.string.RecoveryPassphrase);
    }

    @Override
    public boolean needBackButton() {
      // setPage passes 0 as the back icon for this page, so no back arrow is shown after the
      // phrase appears.
      return false;
    }
  }

  /**
   * isNew is true when coming from the finalize page with a generated phrase, and false when
   * coming from recovery.
   */
  private void finalizeActivity(final String phrase, final boolean isNew) {
    // An existing transaction PIN is reused; completeSetup then receives a null pin and does not
    // store one.
    if (GeneralPreferences.getInstance().hasGemTxPinCode()) {
      completeSetup(null, phrase, isNew);
    } else {
      PincodeDialogUtil.setNewPinCode(SetupBitcoinWalletActivity.this, new PincodeDialogUtil.Callback() {
        @Override
        public void onPinSelected(String pin) {
          completeSetup(pin, phrase, isNew);
        }
      });
    }
  }

  /**
   * Preferences are written only after the SPV use case completes. On error nothing is stored, and
   * the fragment stays open showing an alert.
   */
  private void completeSetup(final String pin, String phrase, boolean isNew) {
    needShowProgress();
    UseCaseFactory.getInstance().createSetupBitcoinSpvClient().setPhrase(phrase).setIsNew(isNew).execute(new Subscriber() {
      @Override
      public void onCompleted() {
        Logger.info(TAG, "SPV Started");
        needHideProgress();

        BitcoinPreference.getInstance().setEnabled(true);
        if (!TextUtils.isEmpty(pin)) {
          SecuredPreference.getInstance().setPinCode(pin);
        }
        GeneralPreferences.getInstance().setHasBtcPinCode(true);
        // Copies whatever the gem transaction PIN flag reads at completion time into the BTC
        // transaction PIN flag.
        GeneralPreferences.getInstance().setHasBtcTxPinCode(GeneralPreferences.getInstance().hasGemTxPinCode());
        UserConfig.saveConfig(false);
        if (mDelegate != null) {
          mDelegate.onSetupSuccess();
        }
        finishFragment();
      }

      @Override
      public void onError(Throwable e) {
        Logger.error(TAG, "SPV Failed to start '%s'", e.getLocalizedMessage());
        needHideProgress();

        needShowErrorAlert(getParentActivity().getString(org.mimerel.getgems.R.string.BitcoinSetupProcessFailedText));
      }

      // Emitted items are ignored; only completion or error drives the outcome.
      @Override
      public void onNext(Object start) {
      }
    });
  }
}
