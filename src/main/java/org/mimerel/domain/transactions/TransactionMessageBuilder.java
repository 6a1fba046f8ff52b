/*
 * Builds the encoded text that accompanies a finished transaction. createMessage picks a
 * single-user or group path from the processor's destination type. Each path picks a localized
 * message from the transaction state, the currency and the recipient details. It also picks a
 * matching promotional text that carries the referral URL. The service messenger from the library
 * singleton then encodes both texts. The processor's state must already have moved past
 * STATE_PENDING, otherwise both paths throw.
 */
package org.mimerel.domain.transactions;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;

import org.mimerel.GetGemsLib;
import org.mimerel.IServiceMessenger;
import org.mimerel.data.entities.Currency;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.getgems.R;
import org.mimerel.util.adapters.UserObject;

public class TransactionMessageBuilder {
    /**
     * Used to look up string resources and the referral URL.
     */
    private final Context mContext;

    public TransactionMessageBuilder(Context context) {
        mContext = context;
    }

    /**
     * Creates an encoded sendString
     */
    public String createMessage(TransactionProcessor transactionProcessor) {
        final TransactionProcessor.Value value = transactionProcessor.getValue();
        final String state = transactionProcessor.getState();

        // Address and single-user destinations share one path; only the single-user kind adds tip
        // and username details there.
        if(transactionProcessor.getDestination() instanceof TransactionProcessor.AddressDestination) {
            return createSingleUserMessage(state, value, transactionProcessor.getDestination());
        } else if(transactionProcessor.getDestination() instanceof TransactionProcessor.SingleUserDestination) {
            return createSingleUserMessage(state, value, transactionProcessor.getDestination());
        } else if(transactionProcessor.getDestination() instanceof TransactionProcessor.GroupUserDestination ){
            return createGroupUserMessage(state, value, (TransactionProcessor.GroupUserDestination)transactionProcessor.getDestination());
        }

        // Reached for any other destination type and for a null destination, since instanceof is
        // false for null.
        return null;
    }

    private String createGroupUserMessage(String state, TransactionProcessor.Value value, TransactionProcessor.GroupUserDestination groupUserDestination) {

        // A pending transaction has no outcome to describe yet, so this fails fast. A null state
        // throws NullPointerException here instead.
        if(state.equals("STATE_PENDING")) {
            throw new RuntimeException("[DEVELOPER] Transaction is still PENDING, Can't create encoded send string. Make sure to change the state.");
        }

        List<TransactionProcessor.GroupParticipant> participants = groupUserDestination.getParticipants();
        int type = groupUserDestination.getType();
        List<TransactionProcessor.GroupParticipant> selectedParticipants = groupUserDestination.getSelectedParticipants();

        boolean isGem = value.getCurrency().equals(Currency.GEM);
        // When the processor's state says the recipient is not a Gem user, this flag replaces the
        // whole payment text with an invite.
        boolean isNotGetGemsUserInGroup = state.equals("STATE_FAILED_RECIPIENT_NOT_GEM_USER");

        String referralUrl = ReferralLinkUseCases.getTransactionReferralUrl(mContext);

        // Only used by the branch for a subset of participants.
        String valueString = groupUserDestination.getAmountString(value);
        String sendString = "";

        if(isNotGetGemsUserInGroup) {
            sendString = getString(R.string.GemsNotAGemUserGroupInvite, referralUrl);
        } else {

            int selectedUserCount = groupUserDestination.size();

            // The two counts match only when every participant is selected.
            if(selectedUserCount == participants.size()){
                // All users selected
                BigDecimal amount = value.getOriginalAmount();
                // The division runs in double, and the exact binary value of the result is kept:
                // 10 over 3 users gives about 3.3333333333333335 plus further binary digits. With
                // zero users the result is infinite or NaN, and the BigDecimal constructor then
                // throws NumberFormatException.
                BigDecimal amountForEachUser = new BigDecimal(amount.doubleValue() / selectedUserCount);

                // Split evenly
                String internalValueString = null;
                // Type 0 shows the full amount and type 1 shows each user's share. Any other type
                // leaves sendString as the empty string.
                if(type==0) {
                    internalValueString = value.getValueString();
                } else if(type==1) {
                    internalValueString = value.getValueString(amountForEachUser);
                }

                if(internalValueString != null) {
                    sendString = getString(R.string.GemsTransactionMessageGroup, value.getDisplayCurrency().getPluralDisplayName(), internalValueString);
                }
            } else {
                // Send to each user individually
                String names = "";
                // Builds one "@name " token per selected participant, trailing space included.
                // Without a username, first and last name are joined with no space: null username,
                // "Ann" and "Lee" give "@AnnLee ".
                for(int i = 0; i < selectedParticipants.size(); i++){
                    TransactionProcessor.GroupParticipant groupParticipant = selectedParticipants.get(i);
                    UserObject user = groupParticipant.getUser();
                    String username = user.getUsername();

                    String name = String.format("%s%s", user.getFirstName(), user.getLastName());

                    names += String.format("@%s ", username != null && !TextUtils.isEmpty(username) ? username : name);
                }

                sendString = getString(R.string.GemsTransactionMessageGroupIndividual,
                        value.getDisplayCurrency().getPluralDisplayName(),
                        names,
                        valueString);
            }
        }

        // The promotional text depends only on the currency, whichever message branch ran above.
        String generatedViralText = isGem ? getString(R.string.ViralGroupGemText, referralUrl) : getString(R.string.ViralGroupBtcText, referralUrl);

        return getServiceMessenger()
                .generateSendString(sendString, generatedViralText);
    }

    private String createSingleUserMessage(String state, TransactionProcessor.Value value, TransactionProcessor.Destination destination) {

        if (state.equals("STATE_PENDING")) {
            throw new RuntimeException("[DEVELOPER] Transaction is still PENDING, Can't create encoded send string. Make sure to change the state.");
        }

        // Any currency other than GEM counts as BTC here.
        boolean isGem = value.getCurrency().equals(Currency.GEM),
                isBtc = !isGem, isTip = false, isPartOfGroup = false,
                isNotGetGemsUser = state.equals("STATE_FAILED_RECIPIENT_NOT_GEM_USER");

        String recipientUsername = null;

        // Address destinations keep the defaults: not a tip, not in a group, and no username.
        if (destination instanceof TransactionProcessor.SingleUserDestination) {
            TransactionProcessor.SingleUserDestination singleUserDestination = (TransactionProcessor.SingleUserDestination) destination;
            isTip = singleUserDestination.isTip();
            isPartOfGroup = singleUserDestination.isPartOfGroup();
            // A null username formats as "@null".
            recipientUsername = String.format("@%s", singleUserDestination.getUser().getUsername());
        }

        String valueString = value.getValueString();
        String sendString, referralUrl = ReferralLinkUseCases.getTransactionReferralUrl(mContext);

        if(isNotGetGemsUser) {
            sendString = getString(R.string.GemsNotAGemUserInvite, valueString);
        } else {
            // This is the default text, replaced below for tips; only the tip-in-group text names
            // the recipient.
            sendString = String.format("%s %s", getString(R.string.GemsTransactionMessageSingleUser), valueString);
            if (isTip && isPartOfGroup) {
                sendString = getString(R.string.GemsTransactionMessageSingleUserTipInGroup, recipientUsername, valueString);
            } else if (isTip) {
                sendString = getString(R.string.GemsTransactionMessageSingleUserTip, valueString);
            }
        }

        // The promotional text is chosen in layers. Gems is the default, BTC replaces it, and a
        // tip in a group replaces it again by currency. The not-a-user invite still receives one.
        String generatedViralText = getString(R.string.ViralSinglePersonGemsText, referralUrl);

        if (isBtc) {
            generatedViralText = getString(R.string.ViralSinglePersonBtcText, referralUrl);
        }
        if (isTip && isPartOfGroup) {
            if (isGem) {
                generatedViralText = getString(R.string.ViralTipInGroupGemText, referralUrl);
            } else {
                generatedViralText = getString(R.string.ViralTipInGroupBtcText, referralUrl);
            }
        }

        return getServiceMessenger().generateSendString(sendString, generatedViralText);
    }

    /**
     * Returns the service messenger object
     */
    IServiceMessenger getServiceMessenger() {
        // Looked up on every call, not cached.
        return GetGemsLib.getInstance().getServiceMessenger();
    }

    /**
     * Calls with only an id resolve here, because Java prefers a matching non-varargs overload.
     */
    private String getString(int stringId) {
        return mContext.getString(stringId);
    }

    private String getString(int stringId, Object... args) {
        // Android substitutes the args into the resource's format placeholders.
        return mContext.getString(stringId, args);
    }
}
