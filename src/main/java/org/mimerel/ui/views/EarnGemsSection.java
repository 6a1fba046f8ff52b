/*
 * Builds a horizontal row of three equal-width reward cards, sends their taps to a Delegate, and
 * can later replay a card's click animation. Each tap reads the card's string tag, calls the
 * matching Delegate method when a delegate is set, and then stores the tag through SharedPrefUtil.
 * A later refresh() reads the stored tag, animates the card that carries it, and clears the stored
 * value. createNextCard() creates the cards in a fixed order and picks each card's kind from how
 * many already exist.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.util.SharedPrefUtil;
import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;

public class EarnGemsSection extends LinearLayout {

    private static final String TAG = EarnGemsSection.class.getSimpleName();

    /**
     * These tags serve as the cards' view tags, as the stored last-clicked value and as the suffix
     * of the hide_ preference key, so changing one changes all three uses.
     */
    private static final String TAG_INVITE = "INVITE";
    private static final String TAG_FACEBOOK_LIKE = "FACEBOOK";
    private static final String TAG_TWITTER_FOLLOW = "TWITTER";

    /**
     * May stay null; taps are then recorded but not dispatched.
     */
    private Delegate mDelegate;

    public interface Delegate {

        void onDailyBonusClick();

        void onInviteClick();

        void onFacebookLikeClick(GetGemsFacebookLikeCard likeCard);

        void onTwitterFollowClick();

        void onFacebookShareClick();

        void onTwitterShareClick();

    }

    public EarnGemsSection(Context context) {
        super(context);
        init();
    }

    public EarnGemsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EarnGemsSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Field initializers run after super(...) and before init(), so this list exists when init()
     * fills it. createNextCard() decides which card to build from its size.
     */
    private List<GetGemsCard> mCards = new ArrayList<>();

    /**
     * Every card gets MATCH_PARENT width with weight 1, so the three share the width equally. The
     * margins are 1dp right on the first, 0.5dp on each side of the middle and 1dp left on the
     * last, which leaves a 1dp + 0.5dp gap between neighbours and none at the outer edges.
     */
    private void init() {
        Context context = getContext();

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // addView() gives the card default LinearLayout params, so the cast and the edits have to
        // come after it.
        GetGemsCard card = createNextCard(context);
        addView(card);
        LayoutParams params = (LayoutParams) card.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = 1;
        params.rightMargin = AndroidUtilities.dp(1);
        card.setLayoutParams(params);

        card = createNextCard(context);
        addView(card);

        params = (LayoutParams) card.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = 1;
        params.rightMargin = AndroidUtilities.dp(0.5f);
        params.leftMargin = AndroidUtilities.dp(0.5f);
        card.setLayoutParams(params);

        card = createNextCard(context);
        addView(card);

        params = (LayoutParams) card.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = 1;
        params.leftMargin = AndroidUtilities.dp(1);
        card.setLayoutParams(params);


        // One listener serves every card and tells them apart by tag. The tag is saved after the
        // switch even when no delegate is set, so refresh() can still animate that card.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetGemsCard getGemsCard = (GetGemsCard) v;
                String tag = (String) v.getTag();

                switch (tag) {
                    case TAG_TWITTER_FOLLOW:
                        if (mDelegate != null) {
                            mDelegate.onTwitterFollowClick();
                        }

                        break;
                    case TAG_INVITE:
                        if (mDelegate != null) {
                            mDelegate.onInviteClick();
                        }

                        break;
                    case TAG_FACEBOOK_LIKE:
                        if (mDelegate != null) {
                            // createNextCard() builds only the TAG_FACEBOOK_LIKE card as a
                            // GetGemsFacebookLikeCard, which is what makes this cast hold.
                            mDelegate.onFacebookLikeClick((GetGemsFacebookLikeCard) v);
                        }

                        break;
                }

                saveLastClicked(tag);
            }
        };

        // This runs after all three addView calls, so each card child gets the shared listener.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GetGemsCard) {
                child.setOnClickListener(onClickListener);
            }
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Picks the card from how many already exist: 0 gives the TAG_TWITTER_FOLLOW card, 1 the
     * TAG_FACEBOOK_LIKE card and 2 the TAG_INVITE card. Three calls in a row give the three cards
     * in left-to-right order.
     */
    private GetGemsCard createNextCard(Context context) {
        GetGemsCard card = null;
        if (mCards.isEmpty()) {
            card = new GetGemsCard(context);
            card.setTag(TAG_TWITTER_FOLLOW);
            card.setIcon(R.drawable.ic_shop_twitter);
            card.setColor(0xFF82C7E1);
            card.setText("Follow");
        } else if (mCards.size() == 1) {
            card = new GetGemsFacebookLikeCard(context);
            card.setTag(TAG_FACEBOOK_LIKE);
            card.setIcon(R.drawable.ic_shop_facebook);
            card.setColor(0xFF53749D);
            card.setText("Like");
        } else if (mCards.size() == 2) {
            card = new GetGemsCard(context);
            card.setTag(TAG_INVITE);
            card.setIcon(R.drawable.ic_shop_invite);
            card.setColor(0xFFF58383);
            card.setText("Invite");
        }

        mCards.add(card);

        return card;
    }

    /**
     * Animates the card whose tag equals the stored last-clicked tag, then passes null to
     * saveLastClicked so the stored tag is replaced. When nothing is stored, it does nothing.
     */
    public void refresh() {
        final String lastTagClicked = getLastClicked();
        if (lastTagClicked != null) {
            for (GetGemsCard card : mCards) {
                if (lastTagClicked.equals(card.getTag())) {
                    card.animateClick(new GetGemsCard.OnClickAnimationListener() {

                        @Override
                        public void onAnimationFinished() {
                            switch (lastTagClicked) {
                                case TAG_FACEBOOK_LIKE:

                                    break;
                                case TAG_INVITE:

                                    break;
                                case TAG_TWITTER_FOLLOW:

                                    break;
                            }
                        }

                    });
                }
            }

            saveLastClicked(null);
        }
    }

    /**
     * Stores the tag in the "gem-shared" preferences under "last_clicked". getLastClicked() reads
     * the same key and defaults to null.
     */
    private void saveLastClicked(String tag) {
        SharedPrefUtil.saveString(getContext(), "gem-shared", "last_clicked", tag);
    }

    private String getLastClicked() {
        return SharedPrefUtil.readString(getContext(), "gem-shared", "last_clicked", null);
    }

    /**
     * Sets a per-card flag keyed "hide_" plus the tag, for example "hide_INVITE".
     */
    private void hideForever(String tag) {
        SharedPrefUtil.saveBoolean(getContext(), "gem-shared", "hide_" + tag, true);
    }

}
