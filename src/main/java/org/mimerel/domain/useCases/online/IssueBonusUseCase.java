/*
 * Issues a chosen bonus through the reward store, while the wallet store goes to the
 * RefreshWalletUseCase parent.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.RewardDataStore;
import org.mimerel.data.stores.WalletDataStore;
import org.mimerel.domain.exceptions.InvalidParamsException;
import org.mimerel.presentation.ui.bonus.Bonus;

import rx.Observable;

public class IssueBonusUseCase extends RefreshWalletUseCase<Boolean> {
    RewardDataStore mRewardDataStore;
    Bonus mBonus;

    public IssueBonusUseCase(RewardDataStore rewardDataStore, WalletDataStore walletDataStore) {
        super(walletDataStore);
        mRewardDataStore = rewardDataStore;
    }

    @Override
    protected Observable<Boolean> buildObservable() {
        // Checked when buildObservable runs, so a missing bonus surfaces as InvalidParamsException
        // at that point.
        if(mBonus==null){
            throw new InvalidParamsException();
        }
        return mRewardDataStore.issueBonus(mBonus);
    }

    /**
     * Returns void, so unlike the other setters here it cannot be chained.
     */
    public void setBonus(Bonus bonus) {
        mBonus = bonus;
    }
}
