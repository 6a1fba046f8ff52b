/*
 * Supplies default block and attribute classes for every factory BaseFlowManager leaves abstract,
 * so subclasses only have to implement fetchContacts. The block factories are final while the
 * attribute factories stay overridable, so a subclass can change attributes but not the block
 * classes. Between onCreate and onDestroy it also listens to the DetectorHelper singleton. Each
 * detected name becomes a DetectorData result and goes through onBlockResultChanged like any block
 * result.
 */
package org.galrotor;

import android.content.Context;
import android.support.annotation.NonNull;

import org.galrotor.attributes.AmountBlockAttributesDefault;
import org.galrotor.attributes.AuthOtpBlockAttributesDefault;
import org.galrotor.attributes.AuthPasswordBlockAttributesDefault;
import org.galrotor.attributes.AuthPinCodeBlockAttributesDefault;
import org.galrotor.attributes.AuthUsernamePasswordBlockAttributesDefault;
import org.galrotor.attributes.ContactBlockAttributesDefault;
import org.galrotor.attributes.FailureBlockAttributesDefault;
import org.galrotor.attributes.InProgressBlockAttributesDefault;
import org.galrotor.attributes.SuccessBlockAttributesDefault;
import org.galrotor.blocks.AmountBlock;
import org.galrotor.blocks.AmountBlockDefault;
import org.galrotor.blocks.AuthOtpBlock;
import org.galrotor.blocks.AuthOtpBlockDefault;
import org.galrotor.blocks.AuthPasswordBlock;
import org.galrotor.blocks.AuthPasswordBlockDefault;
import org.galrotor.blocks.AuthPinCodeBlock;
import org.galrotor.blocks.AuthPinCodeBlockDefault;
import org.galrotor.blocks.AuthUsernamePasswordBlock;
import org.galrotor.blocks.AuthUsernamePasswordBlockDefault;
import org.galrotor.blocks.CompleteBlock;
import org.galrotor.blocks.CompleteBlockDefault;
import org.galrotor.blocks.ContactBlock;
import org.galrotor.blocks.ContactBlockDefault;
import org.galrotor.blocks.InProgressBlock;
import org.galrotor.blocks.InProgressBlockDefault;
import org.galrotor.detector.DetectorHelper;
import org.galrotor.entities.DetectorData;

public abstract class DefaultFlowManager extends BaseFlowManager implements DetectorHelper.Listener {

    public DefaultFlowManager(Context context) {
        super(context);
    }

    /**
     * Success and failure use the same CompleteBlockDefault class; they differ only in the
     * attributes and text BaseFlowManager applies to them.
     */
    protected final
    @NonNull
    CompleteBlock createSuccessBlock() {
        return new CompleteBlockDefault();
    }

    protected final
    @NonNull
    CompleteBlock createFailureBlock() {
        return new CompleteBlockDefault();
    }

    protected final
    @NonNull
    InProgressBlock createInProgressBlock() {
        return new InProgressBlockDefault();
    }

    protected final
    @NonNull
    AuthPinCodeBlock createPinCodeAuthBlock() {
        return new AuthPinCodeBlockDefault();
    }

    protected final
    @NonNull
    AuthOtpBlock createOtpAuthBlock() {
        return new AuthOtpBlockDefault();
    }

    protected final
    @NonNull
    AuthPasswordBlock createPasswordAuthBlock() {
        return new AuthPasswordBlockDefault();
    }

    protected final
    @NonNull
    AuthUsernamePasswordBlock createUsernamePasswordAuthBlock() {
        return new AuthUsernamePasswordBlockDefault();
    }

    /**
     * The contact and amount blocks receive the collector as it is when they are created.
     * getDataCollector is null before start and after stop, so these blocks must be built while
     * the flow is started.
     */
    protected final
    @NonNull
    ContactBlock createContactBlock() {
        return new ContactBlockDefault(getDataCollector());
    }

    protected final
    @NonNull
    AmountBlock createAmountBlock() {
        return new AmountBlockDefault(getDataCollector());
    }

    /**
     * The attribute factories narrow their return types to the Default classes, so an override
     * must return that class or a subclass of it.
     */
    protected
    @NonNull
    ContactBlockAttributesDefault createContactBlockAttributes() {
        return new ContactBlockAttributesDefault();
    }

    protected
    @NonNull
    AmountBlockAttributesDefault createAmountBlockAttributes() {
        return new AmountBlockAttributesDefault();
    }

    protected
    @NonNull
    InProgressBlockAttributesDefault createInProgressBlockAttributes() {
        return new InProgressBlockAttributesDefault();
    }

    protected
    @NonNull
    FailureBlockAttributesDefault createFailureAttributes() {
        return new FailureBlockAttributesDefault();
    }

    protected
    @NonNull
    SuccessBlockAttributesDefault createSuccessAttributes() {
        return new SuccessBlockAttributesDefault();
    }

    protected
    @NonNull
    AuthOtpBlockAttributesDefault createOtpCodeAuthAttributes() {
        return new AuthOtpBlockAttributesDefault();
    }

    protected
    @NonNull
    AuthPinCodeBlockAttributesDefault createPinCodeAuthAttributes() {
        return new AuthPinCodeBlockAttributesDefault();
    }

    protected
    @NonNull
    AuthPasswordBlockAttributesDefault createPasswordAuthBlockAttributes() {
        return new AuthPasswordBlockAttributesDefault();
    }

    protected
    @NonNull
    AuthUsernamePasswordBlockAttributesDefault createUsernamePasswordAuthBlockAttributes() {
        return new AuthUsernamePasswordBlockAttributesDefault();
    }

    /**
     * Made final here, so every event still reaches onAnalyticsEvent and subclasses handle
     * analytics only through that hook.
     */
    @Override
    protected final
    @NonNull
    Analytics createAnalytics() {
        return new BaseAnalytics() {
            @Override
            public void onEvent(Event event) {
                DefaultFlowManager.this.onAnalyticsEvent(event);
            }
        };
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Registration happens after the base onCreate has finished.
        DetectorHelper.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DetectorHelper.getInstance().addListener(null);
    }

    /**
     * Final, so a detection always takes the common result path: the name is wrapped in
     * DetectorData, stored in the collector and passed to onBlockResult. This needs start to have
     * run, because onBlockResultChanged uses the collector.
     */
    @Override
    public final void onDetect(String name) {
        DetectorData data = new DetectorData(name);
        onBlockResultChanged(data);
    }
}
