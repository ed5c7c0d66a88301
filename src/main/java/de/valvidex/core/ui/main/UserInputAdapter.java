/*
 * Lists the user input fields of a document as rows in a RecyclerView. Plain rows hold an
 * EditText. Dropdown rows show the chosen value and open a choice dialog through the activity.
 * Edits are written straight into each item's displayValue and value and reported through the
 * listener, which must be a ListEnableCallback. Row highlighting follows selectedPosition: every
 * selection change notifies the previous and the new row, and rebinding the selected text row
 * gives it focus and the keyboard. The keyboard's Next action moves selectedPosition by one, and
 * binding picks Next or Done so this chain stops before a dropdown or the last row.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.data.DataOption;
import de.valvidex.core.data.DocumentField;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.ColorRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * User input adapter
 */
public class UserInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Context
     */
    public final Context context;

    /**
     * Layout inflater
     */
    public final LayoutInflater inflater;
    /**
     * Listener
     */
    public OnItemActionListener listener;
    /**
     * Items
     */
    public List<DocumentField> items;
    /**
     * Index of current selected item
     */
    public int selectedPosition = -1;// no selection by default
    /**
     * Index of previous selected item
     */
    public int previousPosition = -1;

    /**
     * Create an instance of Adapter
     */
    public UserInputAdapter(final Context context) {
        // The inflater is created once here and reused for every row built in onCreateViewHolder.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the context of the given adapter
     */
    public static Context getContext(final UserInputAdapter adapter) {
        return adapter.context;
    }

    // 根据数据源总大小计算列表的条目数，UiHelper.safeSize：items size
    @Override
    public int getItemCount() {
        // The count comes from UiHelper.safeSize, the same helper onBindViewHolder uses to find
        // the last row.
        return UiHelper.safeSize(this.items);
    }

    // Return the view type for the given position
    @Override
    public int getItemViewType(final int position) {
        //指定 items 为空 || 属性值校验
        final boolean isDropdown = UiHelper.isEmptyCollection(this.items)
                || !this.items.get(position).userInputField.isDropdown() ? false
                : !UiHelper.isEmptyCollection(this.items.get(position).userInputField.getOptions());
        // The expression parses as (empty or not dropdown) ? false : has options. Type 1 therefore
        // needs a non-empty list, a dropdown field and at least one option. A dropdown field
        // without options is shown as a text row. These values must match the check in
        // onCreateViewHolder.
        return isDropdown ? 1 : 0;
    }

    // 根据给定的数据源位置设置控件对象属性
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 获取items指定位置
        final DocumentField item = this.items.get(position);
        // Holder classes follow getItemViewType: a text row binds here and a dropdown row binds in
        // the branch below.
        if (holder instanceof TextInputViewHolder) {
            // 字符串输入类型的控件属性设置
            final TextInputViewHolder viewHolder = (TextInputViewHolder) holder;
            viewHolder.titleView.setText(LocalizedStrings.translate(item.userInputField.getFieldLabel()));
            viewHolder.inputField.setText(item.displayValue);
            // Focus moves only here. Touches and Next just change selectedPosition and notify the
            // row; this branch then focuses the field, places the cursor after its last character,
            // and opens the keyboard.
            if (this.selectedPosition == position) {
                viewHolder.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY)); // 输入目录文本
                viewHolder.containerView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY));
                viewHolder.inputField.requestFocus();
                viewHolder.inputField.setSelection(viewHolder.inputField.getText().length());
                IDnowCommonUtils.showKeyboard(this.context, viewHolder.inputField);
            } else {
                //输入属性标题
                viewHolder.titleView.setTextColor(this.context.getResources().getColor(ColorRes.text_label));
                viewHolder.containerView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ThemeColor.GRAY_2));
            }
            // IME action 6 is Done and 5 is Next. Done goes on the last row and before a dropdown
            // row, so Next only ever leads to a text row. Example: for text, text, dropdown, row 0
            // gets Next and row 1 gets Done. The last-row test runs first, so getItemViewType is
            // never asked for a position past the end.
            if (position == UiHelper.safeSize(this.items) - 1 || this.getItemViewType(position + 1) == 1) {
                viewHolder.inputField.setImeOptions(6);
            } else {
                viewHolder.inputField.setImeOptions(5);
            }
        } else if (holder instanceof DropdownViewHolder) {
            // 下拉选择输入类型
            final DropdownViewHolder viewHolder2 = (DropdownViewHolder) holder;
            viewHolder2.titleView.setText(LocalizedStrings.translate(item.userInputField.getFieldLabel()));
            viewHolder2.valueView.setText(item.displayValue);
            // 当前选中
            if (this.selectedPosition == position) {
                viewHolder2.titleView.setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY)); // 标题文本
                viewHolder2.containerView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY)); // 容器背景
            } else {
                // 未选中状态
                viewHolder2.titleView.setTextColor(this.context.getResources().getColor(ColorRes.text_label)); // 标题文本
                viewHolder2.containerView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ThemeColor.GRAY_2)); // 容器背景
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType 1 comes from getItemViewType for dropdown fields that have options. Any other
        // value gets a text input row.
        if (viewType == 1) {
            // 下拉类型
            DropdownViewHolder vh = new DropdownViewHolder(
                    this.inflater.inflate(LayoutRes.string_dropdown_row, parent, false)
            );
            return vh;
        }
        // 其他 input
        TextInputViewHolder vh = new TextInputViewHolder(
                this.inflater.inflate(LayoutRes.string_input_row, parent, false)
        );
        return vh;
    }

    /**
     * View holder for text input
     */
    public class TextInputViewHolder extends RecyclerView.ViewHolder {
        /**
         * 输入属性标题
         */
        public TextView titleView;
        /**
         * 输入属性框
         */
        public EditText inputField;
        /**
         * Container
         */
        public View containerView;

        /**
         * Creates an instance of {@link UserInputAdapter.TextInputViewHolder}
         *
         * @param itemView Item view
         */
        public TextInputViewHolder(final View itemView) {
            super(itemView);
            // 输入属性标题
            this.titleView = (TextView) itemView.findViewById(ResourceIds.field_title);
            // 输入属性框
            this.inputField = (EditText) itemView.findViewById(ResourceIds.edit_view);
            // 容器
            this.containerView = itemView.findViewById(ResourceIds.container);

            //初始化输入控件
            IDnowCommonUtils.setFont(UserInputAdapter.this.context, this.inputField, "regular");

            //初始化 input view color属性
            this.titleView.setTextColor(UserInputAdapter.this.context.getResources().getColor(ColorRes.text_label));
            // Both colors are set once per holder. onBindViewHolder later recolours the title for
            // selection but never the input text.
            this.inputField.setTextColor(UserInputAdapter.this.context.getResources().getColor(ColorRes.text_input));
            //输入property控件新增文本监听，内容变化反馈主界面更新对应property，并更新UI
            this.inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    //nothing to be done here
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // The whole current text is read and trimmed rather than the changed range, so
                    // value and displayValue always hold the trimmed field.
                    final String input = TextInputViewHolder.this.inputField.getText().toString().trim(); //trim curr txt
                    final int position = TextInputViewHolder.this.getAdapterPosition(); //当前adapter的index
                    // NO_POSITION occurs while the holder has no list position, and items.get(-1)
                    // would throw.
                    if (position != RecyclerView.NO_POSITION) {
                        UserInputAdapter.this.items.get(position).displayValue = input;
                        // Both fields get the same trimmed text. The listener must be a
                        // ListEnableCallback, because it is cast to that type on every change.
                        UserInputAdapter.this.items.get(position).value = input;
                        //notify activity
                        ((ListEnableCallback) UserInputAdapter.this.listener).onItemsChanged(UserInputAdapter.this.items);
                    }
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    //nothing to be done here
                }
            });

            this.inputField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Action 1 is MotionEvent.ACTION_UP, so the selection changes once per tap,
                    // when the finger lifts.
                    if (1 == event.getAction()) {
                        TextInputViewHolder.this.inputField.requestFocus();
                        IDnowCommonUtils.showKeyboard(TextInputViewHolder.this.getOwner().context, TextInputViewHolder.this.inputField);
                        TextInputViewHolder.this.getOwner().selectedPosition = TextInputViewHolder.this.getAdapterPosition();
                        // previousPosition is -1 before the first selection, and notifyItemSafely
                        // skips it in that case.
                        notifyItemSafely(UserInputAdapter.this,UserInputAdapter.this.previousPosition);
                        UserInputAdapter.this.notifyItemChanged(UserInputAdapter.this.selectedPosition);
                        // The position is kept so the next selection change can redraw this row
                        // without its highlight.
                        UserInputAdapter.this.previousPosition = UserInputAdapter.this.selectedPosition;
                    }
                    // Returning false lets the EditText still handle the touch itself, so the
                    // cursor is placed as usual.
                    return false;
                }
            });

            this.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    // Action 5 is Next, which onBindViewHolder sets only when the following row is
                    // a text row.
                    if (actionId == 5) {
                        // Selecting position + 1 and notifying that row makes its bind request
                        // focus and show the keyboard. For example, Next on row 0 focuses row 1.
                        TextInputViewHolder.this.getOwner().selectedPosition = TextInputViewHolder.this.getAdapterPosition() + 1;
                        notifyItemSafely(UserInputAdapter.this,UserInputAdapter.this.previousPosition);
                        UserInputAdapter.this.notifyItemChanged(UserInputAdapter.this.selectedPosition);
                        UserInputAdapter.this.previousPosition = UserInputAdapter.this.selectedPosition;
                    }
                    // Returning false keeps the default handling of the editor action.
                    return false;
                }
            });
            // 字符串输入布局，设置 OnClick 监听
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A tap on the row outside the field selects it the same way a touch on the
                    // field does.
                    TextInputViewHolder.this.inputField.requestFocus();
                    IDnowCommonUtils.showKeyboard(TextInputViewHolder.this.getOwner().context, TextInputViewHolder.this.inputField);
                    TextInputViewHolder.this.getOwner().selectedPosition = TextInputViewHolder.this.getAdapterPosition();
                    notifyItemSafely(UserInputAdapter.this,UserInputAdapter.this.previousPosition);
                    UserInputAdapter.this.notifyItemChanged(UserInputAdapter.this.selectedPosition);
                    UserInputAdapter.this.previousPosition = UserInputAdapter.this.selectedPosition;
                }
            });
            IDnowCommonUtils.setFont(UserInputAdapter.this.context, this.titleView, "regular");
        }

        /**
         * Returns current instance of adapter
         *
         * @return Adapter
         */
        final UserInputAdapter getOwner() {
            // Gives the holder's listeners the enclosing adapter, whose selection fields they
            // update.
            return UserInputAdapter.this;
        }
    }

    /**
     * View holder for drop down
     */
    public class DropdownViewHolder extends RecyclerView.ViewHolder {
        /**
         * 输入属性标题，下拉输入类型
         */
        public TextView titleView;
        /**
         * 下拉选项的显示值
         */
        public TextView valueView;
        /**
         * Container
         */
        public View containerView;
        /**
         * Icon
         */
        public ImageView iconView;

        /**
         * Creates an instance of {@link UserInputAdapter.DropdownViewHolder}
         *
         * @param itemView Item View
         */
        public DropdownViewHolder(final View itemView) {
            super(itemView);
            // 下拉输入类型标题
            this.titleView = (TextView) itemView.findViewById(ResourceIds.field_title);
            // 下拉输入
            this.valueView = (TextView) itemView.findViewById(ResourceIds.spinner);
            // 容器
            this.containerView = itemView.findViewById(ResourceIds.container);
            // 下拉输入图标
            this.iconView = (ImageView) itemView.findViewById(ResourceIds.icon);

            // 初始化相应widgets颜色属性
            this.titleView.setTextColor(UserInputAdapter.this.context.getResources().getColor(ColorRes.text_label));
            this.valueView.setTextColor(UserInputAdapter.this.context.getResources().getColor(ColorRes.text_value));
            // The icon is tinted with the theme gray once and is not changed on selection.
            this.iconView.setColorFilter(ThemeColors.getColor(ThemeColors.ThemeColor.GRAY_2));

            // 下拉选择输入布局，设置 OnClick 监听
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 当前选中的Adapter position
                    DropdownViewHolder.this.getOwner().selectedPosition = DropdownViewHolder.this.getAdapterPosition();
                    // previousPosition is -1 until a row has been selected, and negative positions
                    // are not notified.
                    if (UserInputAdapter.this.previousPosition >= 0) {
                        UserInputAdapter.this.notifyItemChanged(UserInputAdapter.this.previousPosition);
                    }
                    // A dropdown takes no typing, so a keyboard left open by a text row is closed.
                    IDnowCommonUtils.hideKeyboard(UserInputAdapter.this.context, itemView);
                    final DropdownViewHolder holder = DropdownViewHolder.this;
                    final int position = holder.getOwner().selectedPosition;
                    final String title = holder.titleView.getText().toString();
                    final ListEnableCallback callback = (ListEnableCallback) holder.getOwner().listener;
                    // 构建并排序下拉选项，交给 Activity 展示
                    final List<DataOption> options = new ArrayList<>();
                    // Options come from the callback fragment's items, not from this adapter's
                    // items, so both lists must line up by position for the dialog to match the
                    // tapped row. Each label is translated; each value is kept as is.
                    for (UserInputField.Option option : callback.fragment.items.get(position).userInputField.getOptions()) {
                        options.add(new DataOption(LocalizedStrings.translate(option.getLabel()), option.getValue()));
                    }
                    // The options are sorted with an OptionComparator built from the callback, so
                    // the dialog order can differ from the field's option order.
                    Collections.sort(options, new OptionComparator(callback));
                    // The fragment's listener must be an activity UserInputCallback; its activity
                    // shows the choice, given the row position and title.
                    IDnowActivity.showDocumentChoice(((IDnowActivity.UserInputCallback) callback.fragment.listener).activity,
                            position, title, options);
                    // The tapped row is redrawn with the highlight, and previousPosition then
                    // points at it for the next change.
                    DropdownViewHolder.this.getOwner().notifyItemChanged(DropdownViewHolder.this.getOwner().selectedPosition);
                    UserInputAdapter.this.previousPosition = UserInputAdapter.this.selectedPosition;
                }
            });
            IDnowCommonUtils.setFont(UserInputAdapter.this.context, this.titleView, "regular");
            IDnowCommonUtils.setFont(UserInputAdapter.this.context, this.valueView, "regular");

        }
        final UserInputAdapter getOwner() {
            return UserInputAdapter.this;
        }
    }

    public static void notifyItemSafely(final UserInputAdapter adapter,final int position) {
        // A negative position, such as the initial -1, means no row was selected, so nothing is
        // notified.
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Listener for adapter
     */
    public interface OnItemActionListener {
        /**
         * Receives the whole items list after each text change; the adapter calls it only through
         * a ListEnableCallback cast.
         */
        void onItemsChanged(List<DocumentField> items);
    }
}
