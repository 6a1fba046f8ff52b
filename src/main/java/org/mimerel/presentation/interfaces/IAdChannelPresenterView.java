/*
 * View contract for an ad channel list, where the presenter pushes channels and refresh notices
 * and reads the user's selections from an Observable.
 */
package org.mimerel.presentation.interfaces;

import java.util.List;

import org.mimerel.data.entities.AdChannel;

import rx.Observable;

public interface IAdChannelPresenterView extends IPresenterView {

    void notifyDataSetChanged();

    void showChannels(List<AdChannel> adChannelList);

    Observable<AdChannel> createItemSelectionObservable();
}
