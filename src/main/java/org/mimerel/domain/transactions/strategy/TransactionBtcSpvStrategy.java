/*
 * Carries out BTC transactions by configuring use-case objects and executing them with the base
 * class subscribers. Transfers to one or more users go through the send use case with a list of
 * Telegram IDs, and address withdrawals go through the withdraw use case after the address string
 * is parsed. Fee estimates go through the network fee use case. No PIN hash is passed on any of
 * these paths.
 */
package org.mimerel.domain.transactions.strategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.AddressFormatException;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.useCases.online.CalcNetworkFee;
import org.mimerel.domain.useCases.online.SendFundsBtc;
import org.mimerel.domain.useCases.online.WithdrawBtcFunds;
import org.mimerel.util.Logger;
import org.mimerel.util.adapters.UserObject;

public class TransactionBtcSpvStrategy extends BaseTransactionStrategy {

    private final WithdrawBtcFunds mWithdrawBtcFunds;

    private final SendFundsBtc mSendFundsBtc;
    private final CalcNetworkFee mCalcNetworkFee;
    private static final String TAG = TransactionBtcSpvStrategy.class.getSimpleName();

    public TransactionBtcSpvStrategy(WithdrawBtcFunds withdrawFunds, SendFundsBtc sendFunds, CalcNetworkFee calcNetworkFee) {
        mWithdrawBtcFunds = withdrawFunds;
        mSendFundsBtc = sendFunds;
        mCalcNetworkFee = calcNetworkFee;
    }

    @Override
    public void sendToRecipient(final TransactionProcessor transactionProcessor, final TxCallback txCallback) {
        Logger.info(TAG, "Sending to recipient");
        // The cast assumes the processor holds a single-user destination; any other kind throws
        // ClassCastException.
        final TransactionProcessor.SingleUserDestination destination = (TransactionProcessor.SingleUserDestination) transactionProcessor.getDestination();
        final UserObject recipient = destination.getUser();

        // A one-element list, so single and group transfers share the same send call.
        mSendFundsBtc
                .setTelegramIds(Collections.singletonList(recipient.getTelegramId()))
                .setQuantity(transactionProcessor.getLongValue())
                .execute(new TxSubscriber(txCallback));
    }

    @Override
    public void sendToRecipients(final TransactionProcessor transactionProcessor, final TxCallback txCallback) {
        List<TransactionProcessor.GroupParticipant> recipients = ((TransactionProcessor.GroupUserDestination) transactionProcessor.getDestination()).getSelectedParticipants();
        List<Integer> userList = new ArrayList<>();
        // Each selected participant's ID is converted with Integer.valueOf; an empty selection
        // yields an empty ID list.
        for (TransactionProcessor.GroupParticipant user : recipients) {
            userList.add(Integer.valueOf(user.getId()));
        }

        mSendFundsBtc
                .setTelegramIds(userList)
                .setQuantity(transactionProcessor.getLongValue())
                .execute(new TxSubscriber(txCallback));
    }

    @Override
    public void purchase(TransactionProcessor transactionProcessor, TxCallback txCallback) {
    }

    @Override
    public void calcFee(CalcFeeRequest request, final FeeCallback calcFeeCallback) {
        Logger.info(TAG, "Calc Fee");
        // The fee result and any error arrive asynchronously through FeeSubscriber, not from this
        // call.
        mCalcNetworkFee
                .setTransactionCoin(request.getTransactionCoin())
                .setDestinationCount(request.getDestinationCount())
                .setEmptyWallet(request.isEmptyWallet())
                .execute(new FeeSubscriber(calcFeeCallback));
    }

    @Override
    public void sendToAddress(final TransactionProcessor transactionProcessor, final TxCallback txCallback) {
        Logger.info(TAG, "Sending to address");
        Address address;

        try {
            // Parsing the string checks its format before any withdrawal is started.
            address = new Address(null, ((TransactionProcessor.AddressDestination) transactionProcessor.getDestination()).getAddress());
        } catch (AddressFormatException e) {
            // Unlike the other paths, this one tolerates a null callback: the parse error is then
            // dropped and nothing is sent.
            if (txCallback != null) {
                txCallback.onError(e.getLocalizedMessage());
            }
            return;
        }

        // The parsed address is re-encoded with toString rather than passing the raw input string.
        mWithdrawBtcFunds
                .setQuantity(transactionProcessor.getLongValue())
                .setDestAddress(address.toString())
                .execute(new TxSubscriber(txCallback));
    }
}
