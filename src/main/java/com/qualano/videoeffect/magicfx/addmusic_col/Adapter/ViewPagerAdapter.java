/*
 * Supplies the pages and tab views for a ViewPager of song categories. Page count and titles come
 * from the category list given to the constructor, and each page is a TabFragment built from its
 * position together with the shared song list and number list. getCustomView separately builds an
 * icon-and-text view for one tab, choosing the icon by matching the category name from the list
 * passed to it.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.SongData;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.TabFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Sets the page count and titles; kept by reference, not copied.
     */
    private ArrayList<String> pageCategories;
    /**
     * Set only by getCustomView, and may hold a different list from pageCategories.
     */
    private ArrayList<String> tabCategories;
    /**
     * Passed unchanged to every page, together with mNum.
     */
    private ArrayList<SongData> songDataArrayList;
    private ArrayList<Integer> mNum;


    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> category, ArrayList<SongData> arrayList, ArrayList<Integer> num) {
        super(fm);
        this.pageCategories = category;
        this.songDataArrayList = arrayList;
        this.mNum = num;
    }

    /**
     * All pages receive the same song and number lists, so only the position tells the pages
     * apart.
     */
    public Fragment getItem(int position) {
        Log.d("jj===>", "===position==" + position);
        Log.d("jj===>", "===mCat_name==" + this.pageCategories.get(position));
        return TabFragment.getInstance(position, this.songDataArrayList, this.mNum);
    }

    /**
     * One page is created for each entry in pageCategories.
     */
    public int getCount() {
        return this.pageCategories.size();
    }

    public CharSequence getPageTitle(int position) {
        return pageCategories.get(position);
    }

    /**
     * Builds a tab view whose icon is chosen by the category name at position. The text is always
     * that name. The given list replaces tabCategories on every call. Inflating with a
     * null parent means the root's layout parameters from XML are not applied.
     */
    public View getCustomView(FragmentActivity context, int position, ArrayList<String> category) {

        tabCategories = category;

        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_tab_view, null);
        TextView textView = rootView.findViewById(R.id.textView);
        ImageView imageView = rootView.findViewById(R.id.imageView);
        // get(position) throws IndexOutOfBoundsException if position is outside the given list,
        // before any view is filled.
        Log.d("AAAAAA====>", "===List===" + tabCategories.get(position));
        // Names are compared case-sensitively with equals, so "love" is not matched here and gets
        // the generic icon.
        if (tabCategories.get(position).equals("Birthday")) {
            Log.d("AAAAAA====>", "===Birthday===");
            imageView.setImageResource(R.drawable.birthday_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Love")) {
            Log.d("AAAAAA====>", "===Love===");
            imageView.setImageResource(R.drawable.love_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Romantic")) {
            Log.d("AAAAAA====>", "===Romantic===");
            imageView.setImageResource(R.drawable.romantic_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Friendship")) {
            Log.d("AAAAAA====>", "===Friendship===");
            imageView.setImageResource(R.drawable.friendship_but);
            textView.setText(tabCategories.get(position));
        } else if (tabCategories.get(position).equals("Sad")) {
            Log.d("AAAAAA====>", "===Sad===");
            imageView.setImageResource(R.drawable.sad_but);
            textView.setText(tabCategories.get(position));
        } else if (tabCategories.get(position).equals("Feeling")) {
            Log.d("AAAAAA====>", "===Feeling===");
            imageView.setImageResource(R.drawable.feeling_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("English")) {
            Log.d("AAAAAA====>", "===English===");
            imageView.setImageResource(R.drawable.english_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Gujarati")) {
            Log.d("AAAAAA====>", "===Gujarati===");
            imageView.setImageResource(R.drawable.gujarati_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Hindi")) {
            Log.d("AAAAAA====>", "===Hindi===");
            imageView.setImageResource(R.drawable.hindi_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Haryanvi")) {
            Log.d("AAAAAA====>", "===Haryanvi===");
            imageView.setImageResource(R.drawable.haryanvi_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Odia")) {
            Log.d("AAAAAA====>", "===Odia===");
            imageView.setImageResource(R.drawable.odia_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Punjabi")) {
            Log.d("AAAAAA====>", "===Punjabi===");
            imageView.setImageResource(R.drawable.punjabi_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Rajasthani")) {
            Log.d("AAAAAA====>", "===Rajasthani===");
            imageView.setImageResource(R.drawable.rajasthani_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Tamil")) {
            Log.d("AAAAAA====>", "===Tamil===");
            imageView.setImageResource(R.drawable.tamil_but);
            textView.setText(tabCategories.get(position));

        } else if (tabCategories.get(position).equals("Telugu")) {
            Log.d("AAAAAA====>", "===Telugu===");
            imageView.setImageResource(R.drawable.telugu_but);
            textView.setText(tabCategories.get(position));
        } else if (tabCategories.get(position).equals("Kannada")) {
            Log.d("AAAAAA====>", "===Kannada===");
            imageView.setImageResource(R.drawable.kannada_but);
            textView.setText(tabCategories.get(position));
        } else {
            Log.d("AAAAAA====>", "===else===");
            imageView.setImageResource(R.drawable.music_icon);
            textView.setText(tabCategories.get(position));

        }
        return rootView;
    }
}
