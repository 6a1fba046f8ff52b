/*
 * Runs wallet, passphrase and message-crypto operations as JavaScript functions through a
 * JsBridge. Each public call method packs its string arguments into a JSONArray in the positional
 * order the JS function expects, then hands the function name and array to jsApiCall. jsApiCall
 * turns the array into a quoted JS array literal, executes it on the bridge, and parses the
 * returned string as JSON whose "success" boolean picks the success or failure callback.
 * getBalancesAndSetTrustline instead polls balances through GetGems.wallet() and sets the
 * trustline once the XRP figure is high enough. One lazily created instance is shared, along with
 * its single logging tag.
 */
package org.mimerel.api;

import org.mimerel.entities.jsBridge.JsBridge;
import org.mimerel.entities.wallets.BtcWallet;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GemsJsApiManager {

    private static GemsJsApiManager instance = null;
    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized GemsJsApiManager getInstance() {
        if(instance == null) {
            instance = new GemsJsApiManager();
        }
        return instance;
    }

    /**
     * Overwritten by every jsApiCall with "bridgeTag.callName"; callbacks that log later read
     * whatever tag the most recent call set.
     */
    private String mTag;

    /**
     * No arguments, so the bridge receives the literal "[]".
     */
    public void getPassphrase (JsBridge jsBridge,
                                IGemsApiResponse.Success successBlock,
                                IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        jsApiCall(jsBridge, "getPassphrase", params, successBlock, failBlock);
    }

    public void openWallet (JsBridge jsBridge, String passphrase,
                            IGemsApiResponse.Success successBlock,
                            IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(passphrase);
        jsApiCall(jsBridge, "openWallet", params, successBlock, failBlock);
    }

    public void getWalletBalances (JsBridge jsBridge, String address,
                            IGemsApiResponse.Success successBlock,
                            IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(address);
        jsApiCall(jsBridge, "getWalletBalances", params, successBlock, failBlock);
    }

    /**
     * Argument order is passphrase, address, currency name, amount; the amount goes through as the
     * caller's string unchanged.
     */
    public void sendAssetToWalletAddress(JsBridge jsBridge, String passphrase, String address, Currency currency, String amount,
                                         IGemsApiResponse.Success successBlock,
                                         IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(passphrase);
        params.put(address);
        params.put(currency.getName());
        params.put(amount);

        LoggerImpl.debug(mTag, "SEND ASSET TO WALLET " + address + " " + currency.getName() + " " + amount);
        jsApiCall(jsBridge, "sendAsset", params, successBlock, failBlock);
    }

    /**
     * Fetches balances and calls setTrustline once the XRP balance exceeds 20; otherwise it calls
     * itself again from inside the success callback. The cycle ends on a balance above 20 or on a
     * balance error, and there is no delay or attempt limit between requests.
     */
    public void getBalancesAndSetTrustline (final JsBridge jsBridge, final String tempPassphrase) {
        GetGems.wallet().getBalances(new Wallet.GetBalancesCallback() {
            @Override
            public void onGetBalancesSuccess(GemWallet gemWallet, BtcWallet btcWallet) {
                // optDouble yields NaN when "xrpBalance" is missing or not numeric; NaN > 20 is
                // false, so that case takes the retry branch.
                double xrpBalance = gemWallet.getAdditionalBalanceJson().optDouble("xrpBalance");
                LoggerImpl.info(mTag, "GET BALANCE xrpBalance " + xrpBalance + " gemBalance " + gemWallet.getBalance() + " btcBalance " + btcWallet.getBalance());

                // Strictly greater: a balance of 25 sets the trustline, while exactly 20 triggers
                // another fetch.
                if (xrpBalance > 20) {
                    setTrustline(jsBridge, tempPassphrase, new IGemsApiResponse.Success() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            LoggerImpl.info(mTag, "set trustline success");
                        }
                    }, new IGemsApiResponse.Failure() {
                        @Override
                        public void fail(String errorMessage, JSONObject jsonErrorObject) {
                            LoggerImpl.error(mTag, errorMessage);
                            LoggerImpl.info(mTag, "set trustline fail");
                        }
                    });
                } else {
                    LoggerImpl.info(mTag, "Running again xrpBalance " + xrpBalance);
                    getBalancesAndSetTrustline(jsBridge, tempPassphrase);
                }
            }

            @Override
            public void onGetBalancesError(String error) {
                LoggerImpl.error(mTag, error);
                LoggerImpl.error(mTag, "Server did not have balances for me");
            }
        });
    }

    /**
     * Private, so it runs only from the balance polling; its outcome is only logged there.
     */
    private void setTrustline(JsBridge jsBridge, String passphrase,
                              IGemsApiResponse.Success successBlock,
                              IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(passphrase);

        jsApiCall(jsBridge, "setTrustline", params, successBlock, failBlock);
    }

    public void getPublicKeyFromPassphrase (JsBridge jsBridge, String passphrase,
                            IGemsApiResponse.Success successBlock,
                            IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(passphrase);
        jsApiCall(jsBridge, "getPublicKeyFromPassphrase", params, successBlock, failBlock);
    }

    /**
     * Sends message, passphrase and publicKey in the same order as decryptMessage, so the two
     * calls differ only in the JS function name.
     */
    public void encryptMessage (JsBridge jsBridge, String message, String passphrase, String publicKey,
                                IGemsApiResponse.Success successBlock,
                                IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(message);
        params.put(passphrase);
        params.put(publicKey);
        jsApiCall(jsBridge, "encryptMessage", params, successBlock, failBlock);
    }

    public void decryptMessage (JsBridge jsBridge, String message, String passphrase, String publicKey,
                                IGemsApiResponse.Success successBlock,
                                IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(message);
        params.put(passphrase);
        params.put(publicKey);
        jsApiCall(jsBridge, "decryptMessage", params, successBlock, failBlock);
    }

    /////// MNEMONIC OPERATIONS /////////

    public void getRandomPassphrase (JsBridge jsBridge,
                                   IGemsApiResponse.Success successBlock,
                                   IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        jsApiCall(jsBridge, "getRandomPassphrase", params, successBlock, failBlock);
    }

    public void getSeedFromPassphrase (JsBridge jsBridge, String passphrase,
                            IGemsApiResponse.Success successBlock,
                            IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(passphrase);
        jsApiCall(jsBridge, "getSeedFromPassphrase", params, successBlock, failBlock);
    }

    public void getPassphraseFromSeed (JsBridge jsBridge, String seed,
                            IGemsApiResponse.Success successBlock,
                            IGemsApiResponse.Failure failBlock) {
        JSONArray params = new JSONArray();
        params.put(seed);
        jsApiCall(jsBridge, "getPassphraseFromSeed", params, successBlock, failBlock);
    }

    /**
     * Builds the argument literal, fires the bridge call and maps its JSON reply onto the
     * callbacks. Both callbacks may be null and are then skipped. A failure while building the
     * arguments reports through failBlock without calling the bridge.
     */
    private void jsApiCall (JsBridge jsBridge, String call, JSONArray params,
                            final IGemsApiResponse.Success successBlock,
                            final IGemsApiResponse.Failure failBlock) {

        // Set before the first log line so that this call's messages carry its name.
        setTag(String.format("%s.%s", jsBridge.getTag(), call));
        LoggerImpl.info(mTag, "Firing Js Call");

        try {
            // Builds a JS array literal of escaped string arguments
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (int i = 0; i < params.length(); i++) {
                // JSONObject.quote wraps each value in double quotes and escapes characters such
                // as quotes and backslashes. For example, the values a and b"c become
                // ["a","b\"c"].
                sb.append(JSONObject.quote(params.getString(i)));
                if (i != params.length() - 1) sb.append(",");
            }
            sb.append("]");

            final String stringifiedArgsArray = sb.toString();

            LoggerImpl.debug(jsBridge.getTag() + "." + call, "args: "
                    + params.length());

            jsBridge.executeJsFunction(call, stringifiedArgsArray, new JsBridge.JsCallback() {
                @Override
                public void onResult(String res) {
                    try {
                        JSONObject response = new JSONObject(res);
                        String errorMsg;

                        // getBoolean throws when "success" is absent or not a boolean, so such
                        // replies reach the invalid-response branch below.
                        boolean success = response.getBoolean("success");

                        if (!success) { // error executing js call
                            errorMsg = response.optString("error");
                            // An empty or missing "error" falls back to a generic message, so
                            // failBlock always gets non-empty text.
                            if (errorMsg == null || errorMsg.isEmpty()) {
                                errorMsg = "Bridge failed with an unknown error.";
                            }

                            LoggerImpl.error(mTag, errorMsg);
                            // The whole parsed reply is passed along, so callers can read fields
                            // beyond "error".
                            if (failBlock != null) failBlock.fail(errorMsg, response);

                        } else { // success executing js call
                            if (successBlock != null) successBlock.success(response);
                        }

                    } catch (JSONException e) {
                        LoggerImpl.logException(mTag, e);
                        LoggerImpl.error(mTag, e.toString());

                        String message = "Invalid response from bridge, try again later.";
                        // No parsed reply exists here, so the error object is null.
                        if (failBlock != null) failBlock.fail(message, null);
                    }
                }
            });

        } catch (JSONException e) {
            String message = "Error communicating with bridge, try again later.";
            if (failBlock != null) failBlock.fail(message, null);
        }
    }

    private void setTag(String tag) {
        mTag = tag;
    }
}
