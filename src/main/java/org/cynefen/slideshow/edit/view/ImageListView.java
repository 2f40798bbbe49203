/*
 * Shows a list of slideshow images as a draggable grid, with a total-count label, an expand toggle
 * and a three-state multi-select button. The caller's list is kept by reference in mSrcList. When
 * the grid reports a drag, that list is reordered in place. Clicks, drags, deletes and push-button
 * presses are forwarded to a single ImageListViewListener. ImageListAdapter draws the list and
 * keeps the selection state. A grid tap sets isItemClicked, so the next setCurSelect call is used
 * up without scrolling or reselecting.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualano.videoeffect.magicfx.R;

import java.util.List;

import org.cynefen.slideshow.edit.widget.ImageListAdapter;
import org.cynefen.slideshow.utils.VideoImageRes;

public class ImageListView extends LinearLayout {

    private DragGridView gridView;

    private TextView totalText;

    public ImageListViewListener mListener;
    /**
     * Set by a grid tap and cleared by the next setCurSelect, which does nothing else on that
     * call.
     */
    public boolean isItemClicked = false;

    public Context mContext;

    public ImageListAdapter listAdapter;

    /**
     * True only in the button's third state, labelled single_sel, where every item is selected;
     * the next press leaves multi-select mode.
     */
    public boolean isMutiSelectAll = false;
    public boolean isMutiSelectMode = false;


    /**
     * Bound to the looper of the thread that builds the view; the button's state changes run
     * through it after the click handler returns.
     */
    Handler mHandler = new Handler();
    /**
     * The caller's list itself, not a copy, so reorders done in onChange are visible to the
     * caller.
     */
    public List<VideoImageRes> mSrcList = null;


    public Button mutiSelBtn = null;


    public interface ImageListViewListener {
        public void onImageListViewItemClicked(int index);

        public void onImageListViewPushBtnClicked();

        public void onImageListViewChanged();

        public void onImageListViewStartChange();

        public void onImageListViewItemDelete(int index);
    }

    public ImageListView(Context context) {
        super(context);
        initView(context);
    }

    public ImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setImageListViewListener(ImageListViewListener l) {
        mListener = l;
    }

    /**
     * The count label is refreshed only for a non-null list, so passing null leaves the old count
     * on screen.
     */
    public void setSrcList(List<VideoImageRes> imgList) {
        mSrcList = imgList;
        if (null != listAdapter) {
            listAdapter.setSrcList(imgList);
            listAdapter.notifyDataSetChanged();
        }
        if (null != mSrcList) {
            // Total_Cnt is a format string filled with the list size, for example
            // String.format(ff, 12) when the list holds 12 images.
            String ff = mContext.getString(R.string.Total_Cnt);
            totalText.setText(String.format(ff, mSrcList.size()));
        }
    }

    public void setCurSelect(int index) {
        if (isItemClicked) {
            isItemClicked = false;
        } else {
            if (null != gridView) {
                gridView.smoothScrollToPositionFromTop(index, 0);
            }
            if (null != listAdapter) {
                // The adapter reports whether the selection actually changed, and the grid is
                // redrawn only in that case.
                if (listAdapter.setCurSelect(index)) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The expanded state is stored as the selected flag of push_imgview; it reads false if that
     * view is absent.
     */
    public boolean isExpand() {
        View btn = findViewById(R.id.push_imgview);
        if (null != btn) {
            return btn.isSelected();
        }
        return false;
    }

    public void setExpandStatu(boolean isExpanded) {
        if (null == findViewById(R.id.push_imgview)) {
            return;
        }
        if (isExpanded) {
            findViewById(R.id.push_imgview).setSelected(true);
        } else {
            findViewById(R.id.push_imgview).setSelected(false);
        }
    }

    public void updateTotalText() {
        if (mSrcList != null) {
            // The inner check repeats the outer one, so this matches the label update in
            // setSrcList.
            if (null != mSrcList) {
                String ff = mContext.getString(R.string.Total_Cnt);
                totalText.setText(String.format(ff, mSrcList.size()));
            }
        }
    }

    public void updateGridView() {
        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid is shown an empty list before the adapter's own dispose runs; mSrcList is left
     * untouched.
     */
    public void dispose() {
        if (listAdapter != null) {
            listAdapter.setSrcList(null);
            listAdapter.notifyDataSetChanged();
            listAdapter.dispose();
        }
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below depend on that.
        inflater.inflate(R.layout.view_image_list, this, true);

        gridView = findViewById(R.id.gridView);
        totalText = findViewById(R.id.total_text);
        findViewById(R.id.push_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onImageListViewPushBtnClicked();
                }
            }
        });
        // Presses cycle muti_sel (off), then sel_all (mode on, nothing preselected), then
        // single_sel (all selected), then back to muti_sel with everything cleared.
        mutiSelBtn = findViewById(R.id.muti_sel);
        mutiSelBtn.setText(mContext.getText(R.string.muti_sel));
        mutiSelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null == v) {
                    return;
                }
                // The selected flag changes at once, but the mode flags and adapter calls run
                // later in a posted runnable, so isMutiSelectMode still reads false until then.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isMutiSelectAll = false;
                            isMutiSelectMode = true;
                            if (null != listAdapter) {
                                listAdapter.setMutiSelectMode(true);
                            }
                            if (null != mutiSelBtn) {
                                mutiSelBtn.setText(mContext.getText(R.string.sel_all));
                            }
                        }
                    });
                } else {
                    // Leaving the mode sets both flags immediately; only the adapter reset and
                    // relabel are posted.
                    if (isMutiSelectAll) {
                        isMutiSelectAll = false;
                        isMutiSelectMode = false;
                        v.setSelected(false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listAdapter) {
                                    listAdapter.setMutiSelectMode(false);
                                    listAdapter.unSelectAll();
                                    listAdapter.notifyDataSetChanged();
                                }
                                if (null != mutiSelBtn) {
                                    mutiSelBtn.setText(mContext.getText(R.string.muti_sel));
                                }
                            }
                        });
                    } else {
                        // A second press while the mode is on selects every item; the button stays
                        // selected, so the next press takes the branch above.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isMutiSelectAll = true;
                                isMutiSelectMode = true;
                                if (null != listAdapter) {
                                    listAdapter.setMutiSelectMode(true);
                                    listAdapter.selectAll();
                                    listAdapter.notifyDataSetChanged();
                                }
                                if (null != mutiSelBtn) {
                                    mutiSelBtn.setText(mContext.getText(R.string.single_sel));
                                }
                            }
                        });
                    }
                }
            }
        });
        listAdapter = new ImageListAdapter(mContext);
        listAdapter.setImageListAdapterListener(new ImageListAdapter.ImageListAdapterListener() {
            @Override
            public void OnItemDelete(int position) {
                if (null != mListener) {
                    // The listener runs first and can remove the item from the shared list, so the
                    // redraw that follows shows the list without it.
                    mListener.onImageListViewItemDelete(position);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(listAdapter);
        gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                Log.i("SlideShow", "Switch from " + from + "  to " + to);
                if (mSrcList == null) {
                    return;
                } else if (to >= mSrcList.size() || from >= mSrcList.size()) {
                    return;
                }
                VideoImageRes temp = null;
                // This swaps neighbours by moving the item at to back to from. For [A,B,C] with
                // from 0 and to 1, removing B gives [A,C], and adding it at 0 gives [B,A,C].
                if (to - from == 1) {
                    if (to < mSrcList.size() && from >= 0) {
                        temp = mSrcList.remove(to);
                        mSrcList.add(from, temp);
                    }
                } else if (from - to == 1) {
                    if (from < mSrcList.size() && to >= 0) {
                        temp = mSrcList.remove(from);
                        mSrcList.add(to, temp);
                    }
                } else if (from > to) {
                    if (from < mSrcList.size() && from >= 0) {
                        temp = mSrcList.remove(from);
                    }
                    if (null != temp) {
                        if (to < mSrcList.size() && to >= 0) {
                            mSrcList.add(to, temp);
                        } else {
                            if (to >= 0) {
                                mSrcList.add(temp);
                            } else {
                                mSrcList.add(0, temp);
                            }
                        }
                    }
                } else {
                    if (from < mSrcList.size() && from >= 0) {
                        temp = mSrcList.remove(from);
                    }
                    if (null != temp) {
                        if (to < mSrcList.size() && to >= 0) {
                            mSrcList.add(to, temp);
                        } else {
                            if (to < 0) {
                                mSrcList.add(0, temp);
                            } else {
                                mSrcList.add(temp);
                            }
                        }
                    }
                }
                // The redraw happens before the listener is told, so the listener sees both the
                // list and the grid already reordered.
                if (null != listAdapter) {
                    listAdapter.notifyDataSetChanged();
                }
                if (null != mListener) {
                    mListener.onImageListViewChanged();
                }
            }

            @Override
            public void onPressDown() {
                if (null != mListener) {
                    mListener.onImageListViewStartChange();
                }
            }

            @Override
            public void onNeedUpdate() {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                // The flag is set before the listener runs, so a setCurSelect call made in
                // response skips scrolling the grid back.
                isItemClicked = true;
                if (null != listAdapter) {
                    // The adapter receives the tapped view as well as the index, so it can update
                    // that cell directly.
                    listAdapter.setCurSelect(view, index);
                }
                if (null != mListener) {
                    mListener.onImageListViewItemClicked(index);
                }
            }
        });
    }

    /**
     * Returns null when no adapter exists; otherwise the adapter builds the list of selected
     * images.
     */
    public List<VideoImageRes> getSelectList() {
        if (listAdapter != null) {
            return listAdapter.getCurSelList();
        }
        return null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
