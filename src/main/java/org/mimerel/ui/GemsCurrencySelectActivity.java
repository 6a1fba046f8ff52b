/*
 * A fragment screen that shows a fixed currency list and reports a choice through a Delegate. The
 * delegate is asked for the selected currency on every row bind, so the check mark follows
 * whatever it returns. It is told of a tap just before the screen closes. The isFiat flag set at
 * construction picks the title and also how each row's text is built.
 */
package org.mimerel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.mimerel.data.entities.Currency;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.BaseFragmentAdapter;
import org.telegram.ui.Cells.TextCheckCell;

/**
 * Lists the given currencies with the delegate's selected one checked. A tap reports the currency
 * to the delegate and closes the screen.
 */
public class GemsCurrencySelectActivity extends BaseFragment {

    /**
     * getSelectedCurrency is compared with each row's currency using equals, so Currency's equals
     * decides which row is checked.
     */
    public interface Delegate {
        void onCurrencySelected(Currency currency);

        Currency getSelectedCurrency();
    }

    /**
     * The caller's list is kept and indexed directly by both the adapter and the click handler;
     * changes to it are not announced to the adapter.
     */
    private final List<Currency> mCurrencies;
    private final boolean mIsFiat;
    /**
     * This is optional: with no delegate, no row is checked and a tap only closes the screen.
     */
    private Delegate mDelegate;

    /**
     * @param isFiat true for the fiat currencies of the default currency setting: rows then show
     *               the currency symbol too, and the title is that setting's name. False for the
     *               wallet currencies the chat exchange converts to.
     */
    public GemsCurrencySelectActivity(List<Currency> currencies, boolean isFiat) {
        mCurrencies = currencies;
        mIsFiat = isFiat;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackgroundColor(Theme.HEADER_COLOR);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        // The fiat title goes through LocaleController, while the other title is read straight
        // from the context's resources.
        actionBar.setTitle(mIsFiat
                ? LocaleController.getString("GemsDefaultCurrency", org.mimerel.getgems.R.string.GemsDefaultCurrency)
                : context.getString(org.mimerel.getgems.R.string.GemsChatExchangeCurrency));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The action bar reports its back button as id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(new ListAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Called before finishFragment, so the delegate gets the choice before this screen
                // is torn down.
                if (mDelegate != null) {
                    mDelegate.onCurrencySelected(mCurrencies.get(i));
                }
                finishFragment();
            }
        });
        fragmentView = listView;
        return fragmentView;
    }

    private class ListAdapter extends BaseFragmentAdapter {
        private final Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCurrencies.size();
        }

        @Override
        public Currency getItem(int i) {
            return mCurrencies.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new TextCheckCell(mContext);
            }
            Currency currency = getItem(i);
            // Non-fiat rows show the plain name; fiat rows replace it just below.
            String text = currency.getName();
            if (mIsFiat) {
                // A fiat row uses the plural name followed by the symbol in brackets: "US dollars"
                // with the symbol "$" gives "US dollars ($)".
                text = currency.getPluralDisplayName();
                // Currency.fiat falls back to the code as symbol, which is not shown twice.
                if (!currency.getSymbol().equalsIgnoreCase(text)) {
                    // This is skipped when the symbol equals the text ignoring case: a plural name
                    // "XYZ" with the symbol "xyz" stays "XYZ".
                    text += " (" + currency.getSymbol() + ")";
                }
            }
            // The selection is asked for on each row, so a change in the delegate's selection
            // shows on the next rebind.
            Currency selected = mDelegate != null ? mDelegate.getSelectedCurrency() : null;
            ((TextCheckCell) view).setTextAndCheck(text, currency.equals(selected), i != getCount() - 1);
            return view;
        }
    }
}
