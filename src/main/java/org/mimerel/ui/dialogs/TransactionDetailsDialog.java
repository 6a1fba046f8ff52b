/*
 * Builds the body of a dialog that shows one wallet transaction: the amount in the wallet's
 * display currency, the other party or the reward type, the date and, for gift cards, a coupon
 * code the user can tap to copy. createView first decides whether the current user sent the
 * transaction by comparing the source id with the client user id. It then takes the other party's
 * name, title style and click action from the destination or source type, and lets the transaction
 * type override the name and description. It shows either a resolved user's avatar or an icon
 * chosen by type. Last, animateSendReceive places the current user's avatar and the other party on
 * either side of an arrow for the four transfer types.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.util.ClipboardUtil;
import org.mimerel.util.Logger;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.messenger.AnimationCompat.ViewProxy;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.PhotoViewer;

public class TransactionDetailsDialog extends BaseGemsTextDialog {
	private static final String TAG = TransactionDetailsDialog.class.getSimpleName();

	/**
	 * The transaction being shown; its string form is logged on construction and its getters drive
	 * every branch of createView.
	 */
	private final Transaction mTransaction;
	/**
	 * Converts raw long amounts and fees to decimals and supplies the display currency; its
	 * runtime class also picks which explorer page a link opens.
	 */
	private final Wallet mWallet;

	public TransactionDetailsDialog(Context context, Transaction transaction, Wallet wallet) {
		super(context, R.string.OK, 0);
		mTransaction = transaction;
		mWallet = wallet;

		// Logs the full transaction as soon as the dialog is constructed, before any view exists.
		Logger.info(TAG, "Showing " + mTransaction.toString());
	}

	@Override
	protected View createView(final Context context) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gems_transaction, null);
		TextView contentTextView = (TextView)dialogView.findViewById(R.id.contentTextView);
		View layoutFront = dialogView.findViewById(R.id.layoutFront);
		final TextView titleTextViewFront = (TextView)dialogView.findViewById(R.id.titleTextViewFront);
		BackupImageView backupImageViewFront = (BackupImageView)dialogView.findViewById(R.id.imageViewFront);

		BackupImageView backupImageViewBack = (BackupImageView)dialogView.findViewById(R.id.imageViewBack);
		TextView textViewBack = (TextView)dialogView.findViewById(R.id.titleTextViewBack);
		// The current user's avatar is loaded into the back image even though it starts hidden;
		// only animateSendReceive makes it visible, and only for transfer types.
		initCurrentUserAvatar(backupImageViewBack);

		View arrowImageView = dialogView.findViewById(R.id.arrowImageView);
		// These three views stay invisible for every type except SEND, RECEIVE, WITHDRAW and
		// DEPOSIT.
		backupImageViewBack.setVisibility(View.INVISIBLE);
		textViewBack.setVisibility(View.INVISIBLE);
		arrowImageView.setVisibility(View.INVISIBLE);

		ImageView networkImageView = (ImageView)dialogView.findViewById(R.id.networkImageView);

		View showCouponCode = dialogView.findViewById(R.id.showCuponCode);
		// The coupon section is made visible only for gift cards; for other transactions it keeps
		// its visibility from the layout.
		if (mTransaction.isGiftCard()) {
			showCouponCode.setVisibility(View.VISIBLE);
			TextView codeTextView = (TextView)dialogView.findViewById(R.id.codeTextView);
			final TextView copyTextView = (TextView)dialogView.findViewById(R.id.tapTopyTextView);
			final String code  = mTransaction.getCouponCode();
			codeTextView.setText(code);
			// Each tap copies the code under the clip label "coupon_code", fades in a confirmation
			// and, 2000 ms later, fades the tap prompt back in. Every tap schedules its own reset,
			// so two quick taps restore the prompt twice.
			showCouponCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardUtil.getInstance().clip(context, "coupon_code", code);
					animateCopyAddressText(copyTextView, LocaleController.getString("GemsCopiedToClipboard", org.mimerel.getgems.R.string.GemsCopiedToClipboard));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							animateCopyAddressText(copyTextView, LocaleController.getString("GemsCopyAddressToClipboard", org.mimerel.getgems.R.string.GemsTapToCopy));
						}
					}, 2000);
				}
			});
		}

		View.OnClickListener clickListener = null;
		long amount = mTransaction.getAmount();
		// The wallet turns the raw long amount into a decimal, and the display currency formats
		// it; the fee further down goes through the same two steps.
		BigDecimal transactionValue = mWallet.getDoubleValue(amount);
		Currency currency = mWallet.getDisplayCurrency();
		String transactionValueString = currency.format(transactionValue);
		String name = "", description = "";
		TLRPC.User user = null;

		final String sourceId = mTransaction.getSourceId();
		int sourceType = mTransaction.getSourceType();
		final String destinationId = mTransaction.getDestinationId();
		int destinationType = mTransaction.getDestinationType();

		// FULL date style of the default locale; the timestamp goes to Date, so it is read as
		// milliseconds since the epoch.
		DateFormat outputDateFormat = SimpleDateFormat.getDateInstance(DateFormat.FULL);
		String stringDate = outputDateFormat.format(new Date(mTransaction.getTimestamp()));
		// 17 sp is the default title size; 12 sp is used when a raw id is shown as a link. A
		// titleColor of 0 means the layout's text color is kept.
		int titleSize = 17, titleColor = 0;

		// The transaction counts as outgoing when the source id equals the current user's numeric
		// id as a string; then the destination is described, otherwise the source.
		if (sourceId.equals(String.valueOf(UserConfig.getClientUserId()))) {
			// The unknown-destination label stays as the name unless a case below replaces it, for
			// example type 1 with no cached user.
			name = LocaleController.getString("GemsUnknownDestination", org.mimerel.getgems.R.string.GemsUnknownDestination);
			switch (destinationType) {
				// Type 0 shows the raw destination id as a small blue link. A tap opens the
				// transaction page for a BtcWallet, or an address search for any other wallet.
				case 0:
					name = destinationId;
					titleSize = 12;
					titleColor = org.mimerel.getgems.R.color.link_blue;
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String urlStr;
							if (mWallet instanceof BtcWallet)
								urlStr = String.format("https://blockchain.info/tx/%s", destinationId);
							else
								urlStr = String.format("https://blockscan.com/address?q=%s", destinationId);
							startIntent(context, urlStr);
						}
					};
					break;
				case 1:
					if (!TextUtils.isEmpty(destinationId)) {
						// The id must parse as an int; a non-numeric id throws
						// NumberFormatException out of createView. A user missing from the local
						// cache leaves the unknown label in place.
						user = MessagesController.getInstance().getUser(Integer.parseInt(destinationId));
						if(user != null) {
							name = ContactsController.formatName(user.first_name, user.last_name);
						}
					}
					break;
				// Type 2 uses link styling and the raw id only when the id is non-empty, but it
				// attaches the click listener either way.
				case 2:
					if (!destinationId.isEmpty()) {
						titleSize = 12;
						titleColor = org.mimerel.getgems.R.color.link_blue;
					}
					if (!destinationId.isEmpty())
						name = destinationId;
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String urlStr;
							if (mWallet instanceof BtcWallet)
								urlStr = String.format("https://blockchain.info/tx/%s", destinationId);
							else
								urlStr = String.format("https://blockscan.com/address?q=%s", destinationId);
							startIntent(context, urlStr);
						}
					};
					break;
			}
			if (name.isEmpty())
				name = "";
		} else {
			name = LocaleController.getString("GemsUnknownSource", org.mimerel.getgems.R.string.GemsUnknownSource);
			// The source side mirrors the destination side, except that a non-Btc wallet opens a
			// lookup by transaction hash and type 2 sets no click listener.
			switch (sourceType) {
				case 0:
					name = sourceId;
					titleSize = 12;
					titleColor = org.mimerel.getgems.R.color.link_blue;
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String urlStr;
							if (mWallet instanceof BtcWallet)
								urlStr = String.format("https://blockchain.info/tx/%s", sourceId);
							else
								urlStr = String.format("https://blockscan.com/tx?txhash=%s", sourceId);
							startIntent(context, urlStr);
						}
					};
					break;
				case 1:
					if (!TextUtils.isEmpty(sourceId)) {
						user = MessagesController.getInstance().getUser(Integer.parseInt(sourceId));
						if(user != null) {
							name = ContactsController.formatName(user.first_name, user.last_name);
						}
					}
					break;
				case 2:
					if (!sourceId.isEmpty()) {
						titleSize = 12;
						titleColor = org.mimerel.getgems.R.color.link_blue;
					}
					if (!sourceId.isEmpty()) {
						name = sourceId;
					}
					break;
			}
			if (name.isEmpty())
				name = "";
		}

		// The transaction type overrides what was chosen above. Reward-like types set name to null
		// so that the description becomes the title later on. A type that matches no case leaves
		// description empty.
		switch (mTransaction.getType()) {
			case "SEND":
				// The string is formatted with an empty argument and trimmed, which strips the
				// spaces left around the empty placeholder.
				description = LocaleController.formatString("GemsTransactionSent", org.mimerel.getgems.R.string.GemsTransactionSent, "").trim();
				break;
			case "RECEIVE":
				description = LocaleController.formatString("GemsTransactionRecieved", org.mimerel.getgems.R.string.GemsTransactionRecieved, "").trim();
				break;
			case "WITHDRAW":
				description = LocaleController.formatString("GemsTransactionWithdraw", org.mimerel.getgems.R.string.GemsTransactionSent, "").trim();
				break;
			case "DEPOSIT":
				description = LocaleController.formatString("GemsTransactionDeposit", org.mimerel.getgems.R.string.GemsTransactionRecieved, "").trim();
				break;
			case "AD_CONSUMER":
				description = LocaleController.getString("GemsTransactionAd", org.mimerel.getgems.R.string.GemsTransactionAd);
				name = null;
				user = null;
				break;
			case "ADVERTISE":
				description = LocaleController.getString("GemsTransactionAdvertise", org.mimerel.getgems.R.string.GemsTransactionAdvertise);
				name = null;
				user = null;
				break;
			case "AIRDROP":
				description = LocaleController.getString("GemsTransactionAirdrop", org.mimerel.getgems.R.string.GemsTransactionAirdrop);
				name = null;
				user = null;
				break;
			case "INVITE_BONUS":
				description = LocaleController.getString("GemsTransactionInviteBonus", org.mimerel.getgems.R.string.GemsTransactionInviteBonus);
				name = null;
				user = null;
				break;
			case "MIGRATE":
				description = LocaleController.getString("GemsTransactionMigration", org.mimerel.getgems.R.string.GemsTransactionMigration);
				name = null;
				user = null;
				break;
			case "REGISTRAITON_BONUS":
				description = LocaleController.getString("GemsTransactionRegBonus", org.mimerel.getgems.R.string.GemsTransactionRegBonus);
				name = null;
				user = null;
				break;
			case "FAUCETBONUS":
				// Unlike the types above, the four bonus types and PURCHASE leave user untouched,
				// so a user resolved from a type-1 id still takes the avatar branch.
				description = LocaleController.getString("GemsDailyBonus", org.mimerel.getgems.R.string.GemsDailyBonus);
				name = null;
				break;
			case "FBLIKEBONUS":
				description = LocaleController.getString("GemsFacebookLike", org.mimerel.getgems.R.string.GemsFacebookLike);
				name = null;
				break;
			case "RATEBONUS":
				description = LocaleController.getString("GemsAppRate", org.mimerel.getgems.R.string.GemsAppRate);
				name = null;
				break;
			case "TWTFOLLOWBONUS":
				description = LocaleController.getString("GemsTwitterFollow", org.mimerel.getgems.R.string.GemsTwitterFollow);
				name = null;
				break;
			case "PURCHASE":
				Product product = mTransaction.getProduct();
				if (product != null)
					description = product.getName();
				else
					description = LocaleController.getString("GemsPurchase", org.mimerel.getgems.R.string.Purchase);
				name = null;
				break;
		}

		// Both image views start hidden, and exactly one is made visible below.
		backupImageViewFront.setVisibility(View.INVISIBLE);
		networkImageView.setVisibility(View.INVISIBLE);
		String currencyStr = currency.getPluralDisplayName();
		// Avatar branch: the user's small photo is shown, with the avatar drawable when there is
		// no photo. The text is amount, currency, description, then the date on a second line; no
		// fee is shown here. For example, "1.2", "Coins" and "Sent" give "1.2 Coins Sent" followed
		// by the date.
		if(user != null) {
			GemsAvatarDrawable avatarDrawable = new GemsAvatarDrawable(user, true);
			backupImageViewFront.setRoundRadius(AndroidUtilities.dp(45));
			backupImageViewFront.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", avatarDrawable);
			backupImageViewFront.setVisibility(View.VISIBLE);

			contentTextView.setText(String.format("%1$s %2$s %3$s\n%4$s", transactionValueString, currencyStr, description, stringDate));
		} else {
			String imageUrl = null;
			int imageResId = 0;

			// Picks an icon by type. SEND and RECEIVE have no case, so with no user they fall
			// through to the generic profile image. A PURCHASE with a product uses the product's
			// remote icon URL instead of a resource.
			switch (mTransaction.getType()) {
				case "AD_CONSUMER":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_ad_seen;
					break;
				case "ADVERTISE":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_ad_posted;
					break;
				case "AIRDROP":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_airdrop;
					break;
				case "INVITE_BONUS":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_invite_bonus;
					break;
				case "MIGRATE":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_migrate;
					break;
				case "REGISTRAITON_BONUS":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_signup_bonus;
					break;
				case "WITHDRAW":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_anonymous;
					break;
				case "DEPOSIT":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_anonymous;
					break;
				case "FAUCETBONUS":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_daily;
					break;
				case "FBLIKEBONUS":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_like;
					break;
				case "RATEBONUS":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_bonus_rate;
					break;
				case "TWTFOLLOWBONUS":
					imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_tweet;
					break;
				case "PURCHASE":
					Product product = mTransaction.getProduct();
					if (product != null) {
						imageUrl = product.getIconURL();
					} else
						imageResId = org.mimerel.getgems.R.drawable.ic_transaction_type_daily;
					break;
			}

			// A non-null name means the type kept a counterparty name. Each step appends to the
			// text already set through getText, so the fee line comes only when the fee is
			// non-zero, and the date always comes last.
			if (name != null) {
				contentTextView.setText(String.format("%1$s %2$s %3$s", transactionValueString, currencyStr, description));
				if (mTransaction.getFee() != 0) {
					BigDecimal feeValue = mWallet.getDoubleValue(mTransaction.getFee());
					String feeString = currency.format(feeValue);
					contentTextView.setText(contentTextView.getText() + String.format("\n %s %s %s", feeString, currencyStr, context.getString(org.mimerel.getgems.R.string.GemNetworkFee)));
				}
				contentTextView.setText(contentTextView.getText() + String.format("\n%s", stringDate));
			} else {
				// For reward-like types the description moves into the title, and the body shows
				// only the amount and the date.
				name = description;
				contentTextView.setText(String.format("%1$s %2$s\n%3$s", transactionValueString, currencyStr, stringDate));
			}

			// Icon priority: a local resource first, then a non-empty remote URL, then the generic
			// profile image.
			if (imageResId != 0) {
				backupImageViewFront.setImageResource(imageResId);
				backupImageViewFront.setVisibility(View.VISIBLE);
			}else if (imageUrl != null && !imageUrl.isEmpty()) {
				// Picasso loads the icon asynchronously into the separate network image view and
				// shows the placeholder until it arrives.
				Picasso.with(mContext)
					.load(imageUrl)
					.placeholder(org.mimerel.getgems.R.drawable.ic_transaction_type_placeholder)
					.into(networkImageView);
				networkImageView.setVisibility(View.VISIBLE);
			}else {
				backupImageViewFront.setImageResource(org.mimerel.getgems.R.drawable.ic_generic_profile);
				backupImageViewFront.setVisibility(View.VISIBLE);
			}
		}

		// The color is looked up by resource id only when a link style was chosen above.
		if (titleColor != 0)
			titleTextViewFront.setTextColor(context.getResources().getColor(titleColor));
		titleTextViewFront.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		titleTextViewFront.setText(name);
		// A null listener leaves the title with no click action, which is the case for the user
		// and reward paths.
		titleTextViewFront.setOnClickListener(clickListener);

		// Runs last, after the title text is set, because the posted runnables measure the title
		// widths.
		animateSendReceive(layoutFront, titleTextViewFront, backupImageViewBack, textViewBack, arrowImageView);

		return dialogView;
	}

	// Places sender on the left and recipient on the right of the arrow for transfers
	private void animateSendReceive(View layoutFront, TextView textViewFront, View layoutBack, TextView textViewBack, View arrowImageView) {
		boolean animate = false;
		View viewRight = null;
		View viewLeft = null;
		TextView titleLeft = null;
		TextView titleRight = null;
		// For RECEIVE and DEPOSIT the other party (front) goes on the left and the current user
		// (back) on the right; SEND and WITHDRAW swap the sides. Any other type changes nothing,
		// and the back views stay invisible.
		switch (mTransaction.getType()) {
			case "RECEIVE":
			case "DEPOSIT":
				viewLeft = layoutFront;
				viewRight = layoutBack;
				titleLeft = textViewFront;
				titleRight = textViewBack;
				animate = true;
				break;
			case "SEND":
			case "WITHDRAW":
				viewLeft = layoutBack;
				viewRight = layoutFront;
				titleLeft = textViewBack;
				titleRight = textViewFront;
				animate = true;
				break;
		}
		if (animate) {
			layoutBack.setVisibility(View.VISIBLE);
			textViewBack.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);

			// The casts require both views to sit in a RelativeLayout. Each side is anchored to
			// the arrow with a 30 dp gap.
			RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
			layoutParamsRight.addRule(RelativeLayout.RIGHT_OF, R.id.arrowImageView);
			layoutParamsRight.leftMargin = AndroidUtilities.dp(30);
			RelativeLayout.LayoutParams layoutParamsLeft = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
			layoutParamsLeft.addRule(RelativeLayout.LEFT_OF, R.id.arrowImageView);
			layoutParamsLeft.rightMargin = AndroidUtilities.dp(30);

			final View finalViewRight = viewRight;
			final TextView finalTitleRight = titleRight;
			// post defers the work until after layout, so getX and getWidth return measured
			// values. The title is centred under its view: with x 100 and width 90 the centre is
			// 145, and a title 60 wide is placed at x 115. The widths are halved with integer
			// division.
			viewRight.post(new Runnable() {
				@Override
				public void run() {
					float centerX = finalViewRight.getX() + (finalViewRight.getWidth() / 2);
					finalTitleRight.setX(centerX - (finalTitleRight.getWidth() / 2));
				}
			});
			final View finalViewLeft = viewLeft;
			final TextView finalTitleLeft = titleLeft;
			viewLeft.post(new Runnable() {
				@Override
				public void run() {
					float centerX = finalViewLeft.getX() + (finalViewLeft.getWidth() / 2);
					finalTitleLeft.setX(centerX - (finalTitleLeft.getWidth() / 2));
				}
			});
		}
	}

	private void initCurrentUserAvatar(BackupImageView imageView) {
		// If the current user is not in the local cache, the image view is left untouched.
		TLRPC.User currentUser = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
		if (currentUser != null) {
			TLRPC.FileLocation photo = null;
			TLRPC.FileLocation photoBig = null;
			// The round radius is applied only when the user has a photo; otherwise the avatar
			// drawable is shown unrounded.
			if (currentUser.photo != null) {
				photo = currentUser.photo.photo_small;
				photoBig = currentUser.photo.photo_big;
				imageView.setRoundRadius(AndroidUtilities.dp(45));
			}

			GemsAvatarDrawable avatarDrawable = new GemsAvatarDrawable(currentUser, true);
			// Fixes the avatar drawable's color for the current user instead of whatever color the
			// drawable derives.
			avatarDrawable.setColor(0xffe79697);
			if (imageView != null) {
				imageView.setImage(photo, "50_50", avatarDrawable);
				// Hides this small avatar while the photo viewer is showing the same user's big
				// photo, so the image does not appear twice.
				imageView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
			}
		}
	}

	private void animateCopyAddressText(TextView textView, String text) {
		// Alpha is reset to 0 before the text changes, so the new text fades in over 1000 ms
		// rather than flashing at full opacity.
		ViewProxy.setAlpha(textView, 0f);
		textView.setText(text);
		ObjectAnimatorProxy animator = ObjectAnimatorProxy.ofFloatProxy(textView, "alpha", 0f, 1f);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(1000);
		animator.start();
	}

	private void startIntent(Context context, String urlStr) {
		// Hands the URL to whatever app handles ACTION_VIEW; if no app can handle it,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
		context.startActivity(intent);
	}
}
