/*
 * Base view contract that every presenter view interface here extends. It covers error alerts
 * given as text or as a string resource, progress display with or without a title, argument lookup
 * and analytics event tracking.
 */
package org.mimerel.presentation.interfaces;

import android.content.Context;
import android.os.Bundle;

import org.mimerel.analytics.mixpanel.events.BaseEvent;

public interface IPresenterView {
    void needShowErrorAlert(String error_message);
    void needShowProgress();
    void needShowProgress(String progressTitle);
    void needShowErrorAlert(int errorMessageResId);
    void needHideProgress();
    Bundle getArguments();

    void trackEvent(BaseEvent baseEvent);

    Context getContext();
}
