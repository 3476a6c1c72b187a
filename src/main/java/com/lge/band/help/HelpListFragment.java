/*
 * Lists the four help topics and opens the matching help screen when one is tapped. Titles come
 * from HelpSource as string resource ids and are resolved to text for an ArrayAdapter. The tapped
 * position is kept in mCurCheckPosition and saved under "curChoice" across state saves.
 */
package com.lge.band.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lge.band.R;
import com.lge.band.utils.SystemConfig;

public class HelpListFragment extends ListFragment {

    int mCurCheckPosition = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_simple, getTitles()));
        if (savedInstanceState != null) {
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
    }

    private String[] getTitles() {
        int[] helpTitle = getHelpSourceTitle();
        String[] titles = new String[helpTitle.length];
        for (int i = 0; i < helpTitle.length; i++) {
            titles[i] = getResources().getText(helpTitle[i]).toString();
        }
        return titles;
    }

    private int[] getHelpSourceTitle() {
        // With no attached activity, or on a Korean SIM, the Korean list is used; otherwise the
        // global one, whose only difference is the first title.
        return (getActivity() == null ||SystemConfig.isKoreaSim(getActivity())) ?
                HelpSource.TITLES : HelpSource.TITLES_GLOBAL;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showDetails(position);
    }

    void showDetails(int index) {
        mCurCheckPosition = index;
        Intent intent = new Intent();

        // Position 0 opens the terms of use, 1 opens the location help, and every other position
        // opens the paged guide with the position as its index, e.g. 3 opens the KizON setting
        // guide.
        if(index == 0) {
            intent.setClass(getActivity(), HelpEulaActivity.class);
        } else if (index == 1) {
            intent.setClass(getActivity(), HelpLocationActivity.class);
        }else {
            intent.setClass(getActivity(), HelpGuideActivity.class);
            intent.putExtra("index", index);
        }

        startActivity(intent);
    }

}
