package org.mimerel.domain.transactions;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.IUserCenter;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.GemMessageHelper;
import org.mimerel.util.adapters.UserObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that money in chats rests on: currency texts, group amounts, the service message and its decoding.
 * A plain Application: these rules need no started app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMoneyRulesTest {

    private static final long COIN = CoinWrapper.COIN.getValue();

    @Test
    public void currencyMessages() {
        assertMatch("10 gems", Currency.GEM, "10");
        assertMatch("12.5 Gems", Currency.GEM, "12.5");
        assertMatch("3 GEMZ", Currency.GEM, "3");
        assertMatch("0.25 btc", Currency.BTC, "0.25");
        assertMatch("$ 5", Currency.USD, "5");
        assertMatch("7 eur", Currency.EUR, "7");
        assertMatch("5. gems", Currency.GEM, "5");
        assertNull(Currency.isCurrencyMessage("+10 gems"));
        assertNull(Currency.isCurrencyMessage("10.5 bits"));
        assertNull(Currency.isCurrencyMessage("10 gems please"));
        assertNull(Currency.isCurrencyMessage("gems"));
    }

    private static void assertMatch(String text, Currency currency, String amount) {
        Currency.MatchInfo match = Currency.isCurrencyMessage(text);
        assertEquals(currency, match.getCurrency());
        assertEquals(0, new BigDecimal(amount).compareTo(match.getAmount()));
    }

    @Test
    public void payEachAndDivideAmounts() {
        TransactionProcessor.Value tenGems = new TransactionProcessor.GemValue(BigDecimal.TEN, null);
        TransactionProcessor.GroupUserDestination each = group(TransactionProcessor.GroupUserDestination.TYPE_PAY_EACH);
        assertEquals(10 * COIN, each.getLongValue(tenGems));
        assertEquals(30 * COIN, each.getTotalLongValue(tenGems));
        TransactionProcessor.GroupUserDestination divide = group(TransactionProcessor.GroupUserDestination.TYPE_DIVIDE_SUM);
        assertEquals(10 * COIN / 3, divide.getLongValue(tenGems));
        assertEquals(10 * COIN, divide.getTotalLongValue(tenGems));
        assertEquals(tenGems.getValueString(new BigDecimal("3.33")), divide.getAmountString(tenGems));
        divide.getParticipants().get(0).toggleSelected();
        assertEquals(5 * COIN, divide.getLongValue(tenGems));
    }

    /** Three members besides the app user (id 1), who is left out. */
    private static TransactionProcessor.GroupUserDestination group(int type) {
        IUserCenter users = new IUserCenter() {
            @Override
            public boolean isGemUser(int id) {
                return true;
            }

            @Override
            public boolean isAppUser(int id) {
                return id == 1;
            }

            @Override
            public Observable<Boolean> doesUserHasBitcoinDepositAddress(int id) {
                return Observable.just(true);
            }
        };
        List<UserObject> members = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            TLRPC.User user = new TLRPC.TL_user();
            user.id = id;
            user.first_name = "U" + id;
            members.add(org.mimerel.util.TelegramUserUtil.convert(user));
        }
        return new TransactionProcessor.GroupUserDestination(users, type, members);
    }

    @Test
    public void serviceMessageAndItsDecoding() {
        String sent = GetGems.getInstance().getServiceMessagesHelper().generateSendString("I sent you 10 Gems", "Join Gems");
        assertEquals("\uD83D\uDC8E \u200BI sent you 10 Gems\u200B\n\nJoin Gems", sent);

        MessageObject gem = message(sent);
        assertEquals("\u200BI sent you 10 Gems", gem.messageText.toString());
        assertTrue(GemMessageHelper.isGem(gem));
        assertFalse(GemMessageHelper.isBtc(gem));

        MessageObject btc = message(GetGems.getInstance().getServiceMessagesHelper().generateSendString("I sent you 0.1 BTC", "Join"));
        assertTrue(GemMessageHelper.isBtc(btc));

        MessageObject unclosed = message("\uD83D\uDC8E \u200Bhi");
        assertEquals("\uD83D\uDC8E \u200Bhi", unclosed.messageText.toString());

        MessageObject plain = message("I sent you 10 Gems");
        assertEquals("I sent you 10 Gems", plain.messageText.toString());
        assertFalse(GemMessageHelper.isGem(plain));
    }

    /** The constructor has the add-on decode the text, as the messenger does for every message. */
    private static MessageObject message(String text) {
        TLRPC.Message message = new TLRPC.Message();
        message.message = text;
        return new MessageObject(message);
    }
}
