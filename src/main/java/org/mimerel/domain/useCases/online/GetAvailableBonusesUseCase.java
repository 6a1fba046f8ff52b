/*
 * Loads the available bonus list either from the reward store's remote call or from its list
 * source, chosen by a flag.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.stores.RewardDataStore;
import org.mimerel.presentation.ui.bonus.BonusList;

import rx.Observable;

public class GetAvailableBonusesUseCase extends UseCase<BonusList> {

    RewardDataStore mRewardDataStore;
    /**
     * False by default, so getAvailableBonusesList is used unless setIsCloudDataSource(true) is
     * called before building.
     */
    private boolean mIsCloudDataSource;

    public GetAvailableBonusesUseCase(RewardDataStore rewardDataStore) {
        mRewardDataStore = rewardDataStore;
    }

    @Override
    public Observable<BonusList> buildUseCaseObservable() {
        return mIsCloudDataSource ? mRewardDataStore.getAvailableBonuses() : mRewardDataStore.getAvailableBonusesList();
    }

    public GetAvailableBonusesUseCase setIsCloudDataSource(boolean b) {
        mIsCloudDataSource = b;
        return this;
    }
}
