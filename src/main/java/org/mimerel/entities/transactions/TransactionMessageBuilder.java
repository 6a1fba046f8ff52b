/*
 * Builds the text sent along with a transaction. It chooses a single-recipient or group template
 * from the destination type and the transaction state, adds a referral promotion line for gem or
 * BTC, and passes both to IServiceMessenger.generateSendString. It must only be called after the
 * transaction has left the pending state, or it throws.
 */
package org.mimerel.entities.transactions;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.interactors.GemsReferralInteractor;
import org.mimerel.interfaces.IServiceMessenger;

public class TransactionMessageBuilder {
    private final Context mContext;
    private GemsReferralInteractor mGemsReferralInteractor;
    IServiceMessenger mIServiceMessenger;

    public TransactionMessageBuilder(Context context, IServiceMessenger IServiceMessenger, GemsReferralInteractor gemsReferralInteractor) {
        this.mIServiceMessenger = IServiceMessenger;
        mGemsReferralInteractor = gemsReferralInteractor;
        mContext = context;
    }

    /**
     * Address and single-user destinations share one path. Any other destination type returns
     * null.
     */
    public String createMessage(Transaction transaction) {
        String transactionMessage = null;

        Transaction.Value value = transaction.getValue();
        String state = transaction.getState();

        if (transaction.getDestination() instanceof Transaction.AddressDestination ||
                transaction.getDestination() instanceof Transaction.SingleUserDestination) {
            transactionMessage = createSingleUserMessage(state, value, transaction.getDestination());
        } else if (transaction.getDestination() instanceof Transaction.GroupUserDestination) {
            Transaction.GroupUserDestination groupUserDestination = (Transaction.GroupUserDestination) transaction.getDestination();
            transactionMessage = createGroupUserMessage(state, value, groupUserDestination);
        }

        return transactionMessage;
    }


    private String createGroupUserMessage(String state, Transaction.Value value, Transaction.GroupUserDestination groupUserDestination) {
        // The state must already be final. A pending transaction throws instead of producing a
        // message.
        if (state.equals("STATE_PENDING")) {
            throw new RuntimeException("[DEVELOPER] Transaction is still PENDING, Can't create encoded send string. Make sure to change the state.");
        }

        List<Transaction.GroupParticipant> totalParticipants = groupUserDestination.getParticipants();
        int splitType = groupUserDestination.getType();
        List<Transaction.GroupParticipant> selectedUsers = groupUserDestination.getSelectedParticipants();
        boolean isGemTransaction = value.getCurrency().equals(Currency.GEM);
        // When the recipient is not a gem user, the message becomes an invite with the referral
        // URL, and amounts and split type are ignored.
        boolean isGemsUserInvite = state.equals("STATE_FAILED_RECIPIENT_NOT_GEM_USER");
        String referralUrl = mGemsReferralInteractor.getReferralUrl();
        String message = "";
        String valueString = value.getValueString();

        if (isGemsUserInvite) {
            message = getString(R.string.GemsNotAGemUserGroupInvite, referralUrl);
        } else {
            int numUsers = groupUserDestination.size();

            // The group template is used only when every participant is included. Otherwise the
            // selected users are named individually.
            if (numUsers == totalParticipants.size()) {
                BigDecimal actualAmount = value.getOriginalAmount();
                // The result keeps the original amount's scale, rounding half-even. For example,
                // 10.00 split among 3 gives 3.33, and 10 at scale 0 gives 3.
                BigDecimal amountPerUser = actualAmount.divide(BigDecimal.valueOf(numUsers), BigDecimal.ROUND_HALF_EVEN);
                String additionalValueString = null;

                // Split type 0 shows the full amount and 1 shows the per-user share. Any other
                // value leaves the message empty, although the promotion text is still sent.
                if (splitType == 0) {
                    additionalValueString = value.getValueString();
                } else if (splitType == 1) {
                    additionalValueString = value.getValueString(amountPerUser);
                }

                if (additionalValueString != null) {
                    message = getString(R.string.GemsTransactionMessageGroup, value.getDisplayCurrency().getPluralDisplayName(), additionalValueString);
                }
            } else {
                String usernames = "";

                // Builds "@alice @bob " with a trailing space for each selected participant.
                for (int i = 0; i < selectedUsers.size(); i++) {
                    usernames += String.format("@%s ", selectedUsers.get(i).getUser().getUsername());
                }

                message = getString(R.string.GemsTransactionMessageGroupIndividual, value.getDisplayCurrency().getPluralDisplayName(), usernames, valueString);
            }
        }

        String promotionMsg = isGemTransaction ? getString(R.string.ViralGroupGemText, referralUrl) : getString(R.string.ViralGroupBtcText, referralUrl);

        return mIServiceMessenger.generateSendString(message, promotionMsg);
    }

    private String createSingleUserMessage(String state, Transaction.Value value, Transaction.Destination destination) {
        if (state.equals("STATE_PENDING")) {
            throw new RuntimeException("[DEVELOPER] Transaction is still PENDING, Can't create encoded send string. Make sure to change the state.");
        }

        boolean isGemTransaction = value.getCurrency().equals(Currency.GEM);
        boolean isBtcTransaction = !isGemTransaction;
        boolean isTipTransaction = false;
        boolean isInGroup = false;
        boolean isDestinationNotOnGetGems = state.equals("STATE_FAILED_RECIPIENT_NOT_GEM_USER");
        String referralUrl = mGemsReferralInteractor.getReferralUrl();
        String recipient = null;
        String message;
        String valueString = value.getValueString();


        // Only a single-user destination supplies tip, group and recipient details. For address
        // destinations recipient stays null, which is harmless because it is only used in the
        // tip-in-group branch.
        if (destination instanceof Transaction.SingleUserDestination) {
            Transaction.SingleUserDestination dest = (Transaction.SingleUserDestination) destination;
            isTipTransaction = dest.isTip();
            isInGroup = dest.isPartOfGroup();
            recipient = String.format("@%s", dest.getUser().getUsername());
        }


        if (isDestinationNotOnGetGems) {
            message = getString(R.string.GemsNotAGemUserInvite, valueString);
        } else {
            // This is the default text for a normal send. The tip templates below replace it.
            message = String.format("%s %s", getString(R.string.GemsTransactionMessageSingleUser), valueString);

            if (isTipTransaction && isInGroup) {
                message = getString(R.string.GemsTransactionMessageSingleUserTipInGroup, recipient, valueString);
            } else if (isTipTransaction) {
                message = getString(R.string.GemsTransactionMessageSingleUserTip, valueString);
            }
        }

        // Any currency other than GEM counts as BTC here. A tip inside a group then overrides
        // either choice with the tip-specific promotion.
        String viralText = getString(R.string.ViralSinglePersonGemsText, referralUrl);
        if (isBtcTransaction) {
            viralText = getString(R.string.ViralSinglePersonBtcText, referralUrl);
        }

        if (isTipTransaction && isInGroup) {
            if (isGemTransaction) {
                viralText = getString(R.string.ViralTipInGroupGemText, referralUrl);
            } else {
                viralText = getString(R.string.ViralTipInGroupBtcText, referralUrl);
            }
        }

        return mIServiceMessenger.generateSendString(message, viralText);
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Passes the arguments as format arguments to the localized resource string. Calls with only
     * an id resolve to the one-argument overload above.
     */
    private String getString(int id, Object... objects) {
        return mContext.getString(id, objects);
    }

}
