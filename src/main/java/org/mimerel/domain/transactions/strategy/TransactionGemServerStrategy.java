/*
 * Carries out Gem transactions by configuring server-side use cases and executing them with the
 * base class subscribers. Every send, group send, purchase and withdrawal passes the processor's
 * PIN hash along with its destination data. The fee, in contrast, is computed locally from a
 * preference value without any request.
 */
package org.mimerel.domain.transactions.strategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.domain.useCases.online.CalcNetworkFee;
import org.mimerel.domain.useCases.online.PurchaseProductGems;
import org.mimerel.domain.useCases.online.SendFundsGems;
import org.mimerel.domain.useCases.online.WithdrawGemsFunds;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.ui.items.PurchaseItem;
import org.mimerel.util.Logger;
import org.mimerel.util.adapters.UserObject;

/**
 *  Transaction Strategy for Gems TXs handled on the GemServer side
 */
public class TransactionGemServerStrategy extends BaseTransactionStrategy {

    private final SendFundsGems mSendFundsGems;
    private final PurchaseProductGems mPurchaseProductGems;
    private final WithdrawGemsFunds mWithdrawGemsFunds;
    private final CalcNetworkFee mCalcNetworkFee;
    private static final String TAG = TransactionGemServerStrategy.class.getSimpleName();

    public TransactionGemServerStrategy(SendFundsGems sendFundsGems, PurchaseProductGems purchaseProductGems,
                                        WithdrawGemsFunds withdrawGemsFunds, CalcNetworkFee calcNetworkFee) {
        mSendFundsGems = sendFundsGems;
        mPurchaseProductGems = purchaseProductGems;
        mWithdrawGemsFunds = withdrawGemsFunds;
        mCalcNetworkFee = calcNetworkFee;
    }

    @Override
    public void sendToRecipient(final TransactionProcessor transactionProcessor, final TxCallback txCallback) {
        Logger.info(TAG, "sendToRecipient");
        // The PIN hash is read from the processor and only forwarded to the use case; this class
        // does not check it.
        final String pinHash = transactionProcessor.getPinHash();
        final TransactionProcessor.SingleUserDestination destination = (TransactionProcessor.SingleUserDestination) transactionProcessor.getDestination();
        final UserObject recipient = destination.getUser();
        final Long quantity = transactionProcessor.getLongValue();
        // A one-element list, matching the group path's list so both use the same send call.
        List<Integer> list = new ArrayList<>();
        list.add(recipient.getTelegramId());

        mSendFundsGems
                .setQuantity(quantity)
                .setPinHash(pinHash)
                .setTelegramIds(list)
                .execute(new TxSubscriber(txCallback));
    }

    @Override
    public void sendToRecipients(final TransactionProcessor transactionProcessor, final TxCallback txCallback) {
        final String pinHash = transactionProcessor.getPinHash();
        // The cast requires a group destination; only the selected participants receive funds,
        // each ID converted with Integer.valueOf.
        List<TransactionProcessor.GroupParticipant> recipients = ((TransactionProcessor.GroupUserDestination) transactionProcessor.getDestination()).getSelectedParticipants();
        // One quantity is set for the whole list of recipients.
        final Long quantity = transactionProcessor.getLongValue();

        Logger.info(TAG, "sendToRecipients");
        List<Integer> list = new ArrayList<>();
        for (TransactionProcessor.GroupParticipant user : recipients) {
            list.add(Integer.valueOf(user.getId()));
        }

        mSendFundsGems
                .setQuantity(quantity)
                .setPinHash(pinHash)
                .setTelegramIds(list)
                .execute(new TxSubscriber(txCallback));
    }

    @Override
    public void purchase(TransactionProcessor transactionProcessor, TxCallback txCallback) {
        final String pinHash = transactionProcessor.getPinHash();
        Logger.info(TAG, "purchase");

        final TransactionProcessor.PurchaseDestination destination =
                (TransactionProcessor.PurchaseDestination) transactionProcessor.getDestination();
        final PurchaseItem purchaseItem = destination.getItem();

        // Purchases send only the PIN hash and the product ID of the destination's item; no
        // quantity is taken from the processor.
        mPurchaseProductGems
                .setPinHash(pinHash)
                .setProductId(purchaseItem.getId())
                .execute(new TxSubscriber(txCallback));
    }

    @Override
    public void sendToAddress(final TransactionProcessor transactionProcessor, final TxCallback txCallback) {
        final String pin = transactionProcessor.getPinHash();
        final String address = ((TransactionProcessor.AddressDestination) transactionProcessor.getDestination()).getAddress();
        Logger.info(TAG, "sendToAddress");
        // The address string is passed as given, with no local format check, unlike the BTC
        // strategy.
        mWithdrawGemsFunds
                .setPinHash(pin)
                .setDestAddress(address)
                .setQuantity(transactionProcessor.getLongValue())
                .execute(new TxSubscriber(txCallback));
    }

    @Override
    public void calcFee(CalcFeeRequest request, final FeeCallback calcFeeCallback) {
        // No network call: the withdrawal fee is an int from preferences. For example, with a
        // stored fee of 5 and an on-chain request, the callback receives
        // CoinWrapper.valueOf(BigDecimal 5); off-chain requests receive a newly constructed
        // CoinWrapper instead.
        final int fee = GeneralPreferences.getInstance().getGemsWithdrawFeeValue();

        // The callback runs synchronously inside calcFee, and the request's destination count and
        // empty-wallet flag are not used.
        calcFeeCallback.onCalcFeeSuccess(

                request.isOnChain() ?
                        CoinWrapper.valueOf(BigDecimal.valueOf(fee))
                        : new CoinWrapper()
        );
    }
}
