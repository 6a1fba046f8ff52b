/*
 * Shows a searchable contact list: a top bar with a read-only search field and a cancel button,
 * above a list of users. The superclass constructor subscribes this block to UserListData on the
 * DataCollector, so onData may store the list before or after the view exists. Whichever of onData
 * and onBindViewHolder runs second builds the adapter through initListView. Keys arrive through
 * append, space and backspace and edit the search text, and each change re-filters the adapter.
 * Tapping a row reports the chosen user through setResult, and the cancel button aborts the
 * transaction.
 */
package org.galrotor.blocks;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.galrotor.Logger;
import org.galrotor.R;
import org.galrotor.attributes.ContactBlockAttributesDefault;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.contacts.DataAdapter;
import org.galrotor.contacts.UserList;
import org.galrotor.entities.ContactData;
import org.galrotor.entities.Data;
import org.galrotor.entities.UserListData;
import org.galrotor.interfaces.IUser;
import org.galrotor.keyboard.library.keyboard.WindowFocusListView;
import org.galrotor.util.DataCollector;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.InputTextView;

public class ContactBlockDefault extends ContactBlock implements DataCollector.Callback {

    private final static String TAG = ContactBlockDefault.class.getSimpleName();
    /**
     * Set in onBindViewHolder and null until then; onData checks it to decide whether it can build
     * the list yet.
     */
    private ViewHolder mViewHolder;
    /**
     * Created only once both the view and the user list exist; null before that.
     */
    private DataAdapter mDataAdapter;
    private UserList mUserList;

    public ContactBlockDefault(DataCollector collector) {
        super(collector);
    }
    /**
     * Creates the contact search view: a top bar with the search text and a
     * cancel button, above the list of contacts.
     *
     * @param context the UI context
     */
    @Override
    public ContactBlockDefault.ViewHolder onCreateViewHolder(Context context) {
        // Runs first so mViewDataBinderFactory is set before any adapter is built with it.
        parseAttributes(getAttributes());

        LinearLayout contactActionLayout = new LinearLayout(context);
        // Fallback background, replaced below when the attributes are DefaultAttributes.
        int bgColor = 0xffeeeeee;
        contactActionLayout.setBackgroundColor(bgColor);
        contactActionLayout.setOrientation(LinearLayout.VERTICAL);

        // search bar
        FrameLayout searchLayout = new FrameLayout(context);
        contactActionLayout.addView(searchLayout, ViewUtil.createLinear(MATCH_PARENT, 42));

        // list view
        WindowFocusListView listView = new WindowFocusListView(context);
        listView.setDividerHeight(0);
        listView.setClickable(true);

        contactActionLayout.addView(listView, ViewUtil.createLinear(MATCH_PARENT, MATCH_PARENT));

        // input edit
        InputTextView inputTextView = new InputTextView(context);
        // The field cannot take focus or touch input, so the system keyboard never opens for it;
        // its text changes only through the OnInputListener set in onBindViewHolder.
        inputTextView.setClickable(false);
        inputTextView.setEnabled(false);
        inputTextView.setFocusable(false);
        inputTextView.setFocusableInTouchMode(false);

        inputTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        inputTextView.setBackgroundColor(0x00000000);
        inputTextView.setTextColor(0xffffffff);
        inputTextView.setHintTextColor(Color.parseColor("#eeeeee"));
        inputTextView.setTextSize(14);
        inputTextView.setHint(context.getString(R.string.PayKeyContactHintText));
        inputTextView.setLines(1);
        inputTextView.setMaxLines(1);
        inputTextView.setSingleLine(true);
        inputTextView.setPadding(ViewUtil.dp(8), ViewUtil.dp(8), ViewUtil.dp(8), ViewUtil.dp(8));
        searchLayout.addView(inputTextView, ViewUtil.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        FrameLayout cancelLayout = new FrameLayout(context);
        cancelLayout.setPadding(ViewUtil.dp(10), 0, ViewUtil.dp(10), 0);
        searchLayout.addView(cancelLayout, ViewUtil.createFrame(WRAP_CONTENT, MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        ImageView cancelImageView = new ImageView(context);
        cancelImageView.setPadding(ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4), ViewUtil.dp(4));
        cancelImageView.setBackgroundResource(R.drawable.pk_circle_cancel);
        cancelImageView.setImageResource(R.drawable.pk_clear_white_24dp);
        cancelLayout.addView(cancelImageView, ViewUtil.createFrame(24, 24, Gravity.CENTER));

        // The top bar gets a color only when ContactBlockAttributesDefault supplies one.
        if (getAttributes() != null && getAttributes() instanceof ContactBlockAttributesDefault) {
            int topBarColor = ((ContactBlockAttributesDefault) getAttributes()).getTopBarBackgroundColor();
            searchLayout.setBackgroundColor(topBarColor);
        }

        if (getAttributes() instanceof DefaultAttributes) {
            contactActionLayout.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
        }

        return new ViewHolder(contactActionLayout, inputTextView, cancelLayout, listView);
    }
    @Override
    /**
     * This method is called after onCreateViewHolder()
     */
    protected void onBindViewHolder(Block.ViewHolder baseHolder) {
        mViewHolder = (ViewHolder) baseHolder;
        // Sets a null adapter when the user list has not arrived yet; initListView attaches the
        // real one later.
        mViewHolder.mListView.setAdapter(mDataAdapter);

        mViewHolder.mSearchContactTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String filterString = s.toString();
                Logger.debug(TAG, "Contacts Filter '%s'", filterString);
                // the adapter exists only once the user list has arrived
                if (mDataAdapter != null) {
                    // The query is lowercased before filtering, so typing "Ann" filters with
                    // "ann"; how rows are matched is up to DataAdapter's filter.
                    mDataAdapter.getFilter().filter(filterString.toLowerCase());
                }
            }
        });

        mViewHolder.mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling aborts the whole transaction through the StripAbortDelegate instead
                // of reporting a result.
                notifyAbort();
            }
        });
        mViewHolder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current, possibly filtered, contents; the
                // chosen user is wrapped as ContactData and sent to the result listener.
                IUser user = (IUser) mDataAdapter.getItem(position);
                setResult(new ContactData(user));
            }
        });

        // Keyboard input routed through InputKeyBlock edits the search field, and each edit
        // triggers the TextWatcher above, so typing filters the list.
        setOnInputListener(new OnInputListener() {
            @Override
            public void onAppend(String s) {
                mViewHolder.mSearchContactTextView.append(s);
            }

            @Override
            public void onSpace(){
                mViewHolder.mSearchContactTextView.space();
            }

            @Override
            public void onBackSpace(){
                mViewHolder.mSearchContactTextView.backspace();
            }
        });

        // Covers the case where the user list was delivered before the view was built.
        if (mUserList != null) {
            initListView();
        }
    }
    /**
     * Builds a new adapter on every call, using the view's context and the factory from the
     * attributes, so each UserListData delivery replaces the previous adapter.
     */
    private void initListView() {
        mDataAdapter = createUsersAdapter(mViewHolder.mView.getContext());
        mDataAdapter.setData(mUserList);
        // Runs the adapter's filter with a null query before the adapter is attached to the list.
        mDataAdapter.getFilter().filter(null);
        mViewHolder.mListView.setAdapter(mDataAdapter);
    }
    @Override
    public void setKeyboardLayout() {
        showAlphaKeyboard();
    }
    /**
     * Called from the superclass constructor, so the subscription exists before this class's own
     * constructor body runs.
     */
    @Override
    protected void bindObservables() {
        addDataObserver(UserListData.class, this);
    }
    /**
     * Reached through destroy, which ends the subscription made in bindObservables.
     */
    @Override
    protected void unbindObservables() {
        removeDataObserver(UserListData.class, this);
    }
    private DataAdapter createUsersAdapter(Context context) {
        return new DataAdapter(context,mViewDataBinderFactory);
    }
    @Override
    public void onData(Data data) {
        // Other data types are ignored; each UserListData replaces the stored list.
        if (data instanceof UserListData) {
            mUserList = ((UserListData) data).getList();
            if (mViewHolder != null) {
                initListView();
            }
        }
    }

    /**
     * Keeps the search field, list and cancel container created in onCreateViewHolder for use in
     * bind and in the listeners.
     */
    public class ViewHolder extends Block.ViewHolder {
        private InputTextView mSearchContactTextView;
        private final ListView mListView;
        private final View mCancelButton;

        public ViewHolder(LinearLayout layout, InputTextView searchEdit, FrameLayout cancelButton, WindowFocusListView list) {
            super(layout);
            mListView= list;
            mSearchContactTextView = searchEdit;
            mCancelButton=cancelButton;
        }
    }
}
