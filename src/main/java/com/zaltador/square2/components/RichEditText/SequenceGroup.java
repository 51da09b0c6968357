/*
 * Lays out a wrapping row of removable item chips (SequenceItemView) followed by an optional
 * trailing EditText input box, up to a configured maximum number of items. Children are positioned
 * during measurement rather than in onLayout, and each item carries a SequenceItem whose position
 * field must match its child index. Adding items first removes the trailing box, appends the item
 * and re-adds a box only while below the maximum. Removing an item renumbers the remaining
 * positions, restores the box and notifies the external remove listener. The key listener and text
 * watcher are attached only when a box is created, so set them before the box exists.
 */
package com.zaltador.square2.components.RichEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltador.square2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 相仿listview的 联系人列表
 * @see SequenceItemView
 */
public class SequenceGroup extends ViewGroup implements OnSequenceItemRemoveListener {
	private Context mContext;
	private EditText mEditText;
	private String mEditHint;
	/**
	 * Pixel size applied to both item buttons and the input box.
	 */
	private int mTextSize;
	private int mTextColor ;
	/**
	 * Used as the text color of the input box itself, not only its hint.
	 */
	private int mHintColor;
	private TextWatcher mWatcher;
	private int mMaxItemCount;	//最多显示份数
	private View.OnKeyListener mEditKeyListener;
	
	/**
	 * When false, newEditText adds nothing, so no input box ever appears and hasEditText stays
	 * false.
	 */
	private boolean autoAddEditText = true;
	
    /**
     * A value of -1 means no ems limit is applied to new items.
     */
    private int MaxEms = -1;
    
    
    /**
     * 用于删除项目Item的listener
     */
    private OnSequenceItemRemoveListener mRemoveListener;
    
	public SequenceGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        
        init(context, attrs);
	}

	public SequenceGroup(Context context) {
		this(context, null);
		mContext = context;
	}

	public SequenceGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Reads the styled attributes once; mMaxItemCount decides when addItem stops accepting items
	 * and stops re-adding the input box.
	 */
	private void init(Context context, AttributeSet attrs){
		mContext = context;
		// Defaults: size 13 px, colors 0, max count 1.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SequenceGroup);
		mTextSize = a.getDimensionPixelSize(R.styleable.SequenceGroup_ItemTextSize, 13);
		mTextColor = a.getColor(R.styleable.SequenceGroup_ItemTextColor, 0);
		mEditHint = a.getString(R.styleable.SequenceGroup_ItemEditHint);
		mHintColor = a.getColor(R.styleable.SequenceGroup_ItemEditHintColor, 0);
		mMaxItemCount = a.getInt(R.styleable.SequenceGroup_MaxItemCount, 1);
		a.recycle();
	}
	/**
	 * Empty on purpose: getParentHeight already calls layout on every child during onMeasure.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	
	/**
	 * Creates the initial input box, with the hint when there are no items yet.
	 */
	public void onReady(){
		setEditText();
	}
	/**
	 * Keeps the width from the standard measurement but replaces the height with the height of the
	 * wrapped rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = getParentHeight();
		setMeasuredDimension(getMeasuredWidth(), h);
	}
	
	/**
	 * 排列子节点（超出宽度时换行），返回所需高度
	 */
	private int getParentHeight() {
		int h = 0;
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		int l = paddingLeft;
		int t = paddingTop;
		
		int thisW = getMeasuredWidth();

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A spec of 0 is UNSPECIFIED with size 0, so each child measures to its natural size
			// regardless of this group's width.
			child.measure(0, 0);
			int childW = child.getMeasuredWidth();
			int childH = child.getMeasuredHeight();
			
			int thisR = l + childW;
			h = t + childH;
            // A child wraps only when its right edge plus right padding exceeds the width by more
            // than 30 px. Example: width 300, padding 10, children 120x40: the first two sit at x
            // 10 and 130; the third would end at 380 > 330, so it moves to x 10, y 50 + 10 = 60,
            // ending at y 100.
            if (thisR + paddingRight > thisW+30) {
            	l = paddingLeft;
				t = h + childH/4;
                thisR = l + childW;
                h = t + childH;
            }
			
			child.layout(l, t, thisR, h);
			l += childW;
		}
		
		// The height comes from the bottom of the last child placed; with no children only the
		// bottom padding is returned.
		h += paddingBottom;
		return h;
	}
	
	/**
	 * Replaces the mEditText reference with a new box each call and appends it as the last child;
	 * listeners are attached only if already set.
	 */
	public void newEditText(String hintString){
		if(autoAddEditText){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity= Gravity.LEFT | Gravity.CENTER_VERTICAL;
			
			mEditText = new EditText(mContext);
			mEditText.setHint(hintString);
			mEditText.setSingleLine();
			mEditText.setTextColor(mHintColor);
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mEditText.setBackgroundColor(0x00000000);
			mEditText.setBackgroundResource(R.drawable.bg_input_bar_null);
			
			if(mEditKeyListener != null){
				mEditText.setOnKeyListener(mEditKeyListener);
			}
			
			if(mWatcher != null){
				mEditText.addTextChangedListener(mWatcher);
			}
			addView(mEditText, params);
		}
	}
	
	/**
	 * 添加子节点
	 */
	private void newSequenceItem(int insertPos, SequenceItem featureValue){
		// The same SequenceItem object becomes the tag of both the item view and its button, so
		// later updates through either tag change the one object.
		SequenceItemView itemView = new SequenceItemView(mContext);
		if (MaxEms > -1)
			itemView.setMaxEms(MaxEms); //最大宽度
		
		itemView.setContentViewText(featureValue.name);
		itemView.setContentTextSize(mTextSize);
		itemView.setContentTextColor(mTextColor);
		// Writes the child index into the caller's SequenceItem; onRemove later uses it as the
		// index to remove.
		featureValue.position = insertPos;
		itemView.setContentViewTag(featureValue);
		itemView.setTag(featureValue);
		itemView.setOnRemoveListener(this);//设置该itemView上的删除监听器
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity= Gravity.CENTER_VERTICAL;
		addView(itemView, params);
	}

	 /**
     * 添加当个被选项，之后将会把输入框设置到最后
     *
     */
    public void addItem(SequenceItem featureValue) {
    	// Does nothing once the item limit is reached.
    	int cCount = getChildCount();
    	// The input box is not counted. With a max of 3, two items plus the input box still accept
    	// one more item, but three items without a box do not.
    	if((hasEditText() ? cCount - 1 : cCount) < mMaxItemCount){
    		int newItemPos = -1;
        	int lastEditPos = cCount - 1;
    		if(lastEditPos > -1){
    			View lastEdit = getChildAt(lastEditPos);
    			if(lastEdit instanceof EditText){//最后一个EditText,先删除
    				if(mWatcher != null){
    					((EditText)lastEdit).removeTextChangedListener(mWatcher);
    				}
    				// The item takes the box's index, so it stays before any box added later.
    				removeViewAt(lastEditPos);
    				newItemPos = lastEditPos;
    			}else{//最后一个不是EditText
    				newItemPos = cCount;
    			}
    		}else if(lastEditPos == -1){//没有子节点
    			newItemPos = 0;
    		}
    		//创建item
    		newSequenceItem(newItemPos, featureValue);
    		
    		// No input box is present at this point, so the child count equals the item count.
    		cCount = getItemCount();
    		boolean addNew = cCount < mMaxItemCount;
    		if(addNew){
                newEditText("");
    		}
    	}
    }
    
    /**
     * 添加多个被选中项，之后将会把输入框设置到最后。
     * @param features
     */
    public void addItem(List<SequenceItem> features) {
    	// Unlike the single-item overload, this appends every given item without checking
    	// mMaxItemCount.
    	int cCount = getChildCount();
    	if(hasEditText()){//最后一个EditText,先删除
			removeViewAt(cCount - 1);
		}
    	
    	// Read after removing the box, so the new items' positions start right after the existing
    	// items.
    	int insetPos = getChildCount();
    	int featuresSize = features.size();
    	for(int i=0; i < featuresSize; i++){
    		newSequenceItem(insetPos + i, features.get(i));
    	}
    	
    	cCount = getChildCount();
    	boolean addNew = cCount < mMaxItemCount;
		if(addNew){
			newEditText("");
		}
    }
    
	/**
	 * 判断该项目是否已被添加
	 * @param compareItem
	 * @return
	 */
	public boolean isItemExited(SequenceItem compareItem){
		// Stops at the first stored item equal to compareItem under SequenceItem.equals; null
		// entries are skipped.
		ArrayList<SequenceItem> selectedItems = getAll();
		int len = selectedItems.size();
		SequenceItem selectedItem;
		for(int i=0; i<len; i++){
			selectedItem = selectedItems.get(i);
			if (selectedItem != null && selectedItem.equals(compareItem)){
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * 删除所有节点
	 */
	public void clearAll(){
		// Removes the input box along with the items, then adds a fresh box showing the hint.
		removeAllViews();
		newEditText(mEditHint);
	}
	
	/**
	 * 取得选中的所有项目参数
	 * @return 被选择的项目列表
	 */
	public ArrayList<SequenceItem> getAll(){
		// Relies on the rule that only the last child can be an EditText; every earlier child is
		// cast to SequenceItemView.
		ArrayList<SequenceItem> selectedParameters = new ArrayList<SequenceItem>();
		int len = getChildCount();
		if(hasEditText()){//最后一个是EditText,不计入
			len = len - 1;
		}
		SequenceItemView selectedView;
		SequenceItem featureValue;
		for(int i=0; i<len; i++){
			selectedView= (SequenceItemView) getChildAt(i);
			featureValue = (SequenceItem) selectedView.getTag();
			selectedParameters.add(featureValue);
		}
		return selectedParameters;
	}
	
	public int getItemCount() {
		// Counts all children, including the trailing input box when present.
		return getChildCount();
	}

	/**
	 * 获得输入框控件
	 * @return
	 */
	public EditText getmEditText() {
		return mEditText;
	}
	
	/**
	 * 最后一个子节点是否是EditText
	 * @return
	 */
	public boolean hasEditText(){
		// Checks only the last child, which is the only place a box is ever added.
		int n = getItemCount()-1;
    	if(n > -1){
    		return getChildAt(n) instanceof EditText;
    	}
    	return false;
	}

	@Override
	public void onRemove(View view) {
		// The clicked view is the item's button, whose tag is the SequenceItem holding its current
		// index.
		SequenceItem item = (SequenceItem) view.getTag();
		removeItem(item.position, view);
	}
	
	/**
	 * 删除节点，并刷新项目位置；响应删除事件
	 * @param position
	 * @param removeView
	 */
	private void removeItem(int position, View removeView){
		// Negative positions are ignored. The order matters: the child is removed, positions are
		// renumbered so later removals hit the right index, the box is restored, and only then is
		// the listener told.
		if(position >= 0){
			removeViewAt(position);
			refreshView();
			
			setEditText();//重新设置输入框
			
			if(mRemoveListener != null){
				mRemoveListener.onRemove(removeView);
			}
			
		}
	}
	
	/**
	 * 移除一个节点，并刷新界面
	 * @param position
	 */
	public void removeItem(int position){
		// Here the external listener receives the whole item view rather than the button passed on
		// a click.
		removeItem(position, getChildAt(position));
	}
	
	/**
	 * 移除一个节点，并刷新界面
	 * @param name
	 */
	public void removeItemByName(String name){
		// name must be non-null; only the first item with an equal name is removed, and the
		// external remove listener is not called.
		int len = getItemCount();
		View selectedItemView;
		SequenceItem featureValue;
		for(int i=0; i<len; i++){
			selectedItemView= getChildAt(i);
			if(selectedItemView instanceof EditText){
				continue;
			}
			SequenceItemView view = ((SequenceItemView)selectedItemView);
			featureValue = (SequenceItem) view.getTag();
			if(name.equals(featureValue.name)){
				removeView(view);
				break;
			}
		}
		// Runs even when nothing matched.
		refreshView();
		setEditText();
	}
	
	/**
	 * 刷新界面节点参数及位置
	 */
	private void refreshView(){
		// Sets each item's position to its current child index, reading the SequenceItem through
		// the button's tag.
		int len = getChildCount();
		View selectedItemView;
		SequenceItem featureValue;
		for(int i=0; i<len; i++){
			selectedItemView = getChildAt(i);
			if(selectedItemView instanceof EditText){
				continue;
			}
			
			Button selectedView= ((SequenceItemView)selectedItemView).getContentView();
			featureValue = (SequenceItem) selectedView.getTag();
			// Example: after removing index 0 of items at 0, 1, 2, the remaining two are
			// renumbered to 0 and 1.
			featureValue.position = i;
			selectedView.setTag(featureValue);
		}
		postInvalidate();
	}
	
	/**
	 * 刷新输入框
	 */
	private void setEditText(){
		// Adds a box when none exists; the hint appears only when the box is the sole child.
		int len = getChildCount();
		if(!hasEditText()){//不存在输入框，则创建一个
			if(len > 0){//已有节点,设置输入框
				newEditText("");
			}else{
				newEditText(mEditHint);
			}
		}else{//已存在输入框，仅刷新其数据
			if(len == 1 && mEditText != null){//只有输入框,显示提示
				mEditText.setHint(mEditHint);
			}
		}
	}
	
	/**
	 * 把编辑框内的已输入入的文字删除掉
	 */
	public void clearInput(){
		// Clears the text and focuses the box only when the last child is an EditText.
		int len = getItemCount()-1;
    	if(len > -1){
    		View edit = getChildAt(len);
    		if(edit instanceof EditText){
    			((EditText) edit).setText("");
    			edit.requestFocus();
    		}
    	}
	}
	
	public void setAutoAddEditText(boolean auto){
		autoAddEditText = auto;
	}

    /** 设置项目标题最大宽度(ems) */
    public void setMaxEms(int count) {
        // Affects only items created after this call.
        MaxEms = count;
    }

	public void setOnRemoveListener(OnSequenceItemRemoveListener mRemoveListener) {
		this.mRemoveListener = mRemoveListener;
	}
	
	/**
	 * Applies only to boxes created after this call.
	 */
	public void setEditTextKeyListener(View.OnKeyListener listener){
		mEditKeyListener = listener;
	}
	
    /**
     * 设置输入编辑框监听器
     */
    public void setTextWatcher(TextWatcher w) {
    	mWatcher = w;
    }
    
}
