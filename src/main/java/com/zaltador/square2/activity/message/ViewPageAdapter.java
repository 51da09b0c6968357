/*
 * Pager adapter that shows one message list per tab. setTabViews supplies the tab titles and the
 * matching list views. getCount follows the title array, while instantiateItem and getTabView read
 * the view list, so both must be set together and in the same order.
 */
package com.zaltador.square2.activity.message;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.square2.activity.message.view.AbsMsgListview;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter
{
    private String[] tabNames = null;
    private List<AbsMsgListview> viewsList = null;

    public Object instantiateItem(ViewGroup container, int position)
    {
        View childView = null;
        int len = viewsList.size();
        // A position past the end of the view list returns null and adds nothing to the container.
        if( len > 0 && position < len  ){
            AbsMsgListview absView = viewsList.get(position);
            childView = absView.getView();
            List listData = absView.getListData();
            // A tab's list is loaded only while its data is still null or empty, so showing it
            // again does not reload it.
            if( listData == null || listData.size() == 0 ){
                absView.init();
            }

            // The same view object is reused each time, so removing it first keeps it from being
            // added to the container twice.
            container.removeView(childView);
            container.addView(childView);
        }

        return childView;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The view is removed only if it is still attached to this container.
        if( ((View) object).getParent() == container ) {
            container.removeView((View) object);
        }
    }

    public int getCount()
    {
        return (tabNames != null) ? tabNames.length  : 0;
    }

    public boolean isViewFromObject(View view, Object obj)
    {
        return (view == null) ? false : view.equals(obj);

    }

    @Override
    public CharSequence getPageTitle(int position){
        int len = getCount();
        return tabNames[position % len];
    }

    public void setTabViews(String[] tabNames, List<AbsMsgListview> viewsList){
        this.tabNames = tabNames;
        this.viewsList = viewsList;
        notifyDataSetChanged();
    }

    public AbsMsgListview getTabView(int position){
        AbsMsgListview view = null;
        if( viewsList != null && position < viewsList.size() ){
            view = viewsList.get(position);
        }

        return view;
    }
}
