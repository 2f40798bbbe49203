/*
 * Lets the user pick device images from one RecyclerView that switches between a grid of folders
 * and a grid of one folder's images. onCreateView builds the presenter, attaches this fragment as
 * its view, sets up the config and both adapters, then sizes the grid by orientation; onStart
 * starts a load, and the result arrives through showFetchCompleted, showLoading, showError or
 * showEmpty. Tapping a folder swaps in the image adapter, and tapping an image changes the
 * selection. onDone passes the selection to the presenter, and finishPickImages returns it to the
 * calling activity as the "selectedImages" extra.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

public class GalleryPickerFragment extends Fragment implements ImagePickerView, OnImageClickListener {
    /**
     * Set by orientationBasedUI and used as the span count whenever the image adapter is shown.
     */
    private int imageColumns;
    private int folderColumns;
    RecyclerView recyclerView;
    public ImagePickerConfig config;
    private GridLayoutManager layoutManager;
    public ImagePickerAdapter imageAdapter;
    private FolderPickerAdapter folderAdapter;
    private ImagePickerPresenter presenter;
    private GridSpacingItemDecoration itemOffsetDecoration;
    /**
     * When non-null, setFolderAdapter restores the grid's scroll state from it after showing the
     * folders.
     */
    public Parcelable foldersState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_picker, container, false);
        // The presenter is attached before setupExtras and orientationBasedUI run, and
        // recyclerView is found first, because orientationBasedUI reads config and the recycler's
        // adapter.
        this.presenter = new ImagePickerPresenter(new ImageLoader(getActivity()));
        this.presenter.attachView(this);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        setupExtras();
        orientationBasedUI(getResources().getConfiguration().orientation);
        return view;
    }

    private void setupExtras() {
        config = new ImagePickerConfig(getActivity());
        // Folder mode shows folders first, return-after-first ends single selection on the first
        // pick, and the limit of 20 caps multiple selection.
        config.setReturnAfterFirst(true);
        config.setFolderMode(true);
        config.setLimit(20);
        imageAdapter = new ImagePickerAdapter(getActivity(), new ArrayList(), this);
        folderAdapter = new FolderPickerAdapter(this, new OnFolderClickListener() {
            public void onFolderClick(Folder folder) {
                Log.d("kkkkk---->", "===Folder On Click===");
                // Opening a folder shows its images in the same RecyclerView by switching
                // adapters.
                GalleryPickerFragment.this.setImageAdapter(folder.getImages());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, so returning to the screen refreshes the
        // folders.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            // Stops a running load before detaching, so that no result reaches a destroyed
            // fragment.
            this.presenter.abortLoad();
            this.presenter.detachView();
        }
    }

    private void getData() {
        // Cancels any load still in progress before starting a new one, so that two results never
        // race.
        this.presenter.abortLoad();
        this.presenter.loadImages(config.isFolderMode());
    }

    public void setImageAdapter(List<BMImageMediaItem> images) {
        this.imageAdapter.setData(images);
        Log.d("dddddd===>", "000===000===");
        // The span count and spacing change before the adapter swap, so the new cells are laid out
        // with the right column count.
        setItemDecoration(this.imageColumns);
        this.recyclerView.setAdapter(this.imageAdapter);
    }

    public void setFolderAdapter(List<Folder> folders) {
        // A null list keeps the folders already loaded, but the folder adapter is still shown.
        if (folders != null) {
            this.folderAdapter.setData(folders);
        }
        Log.d("dddddd===>", "111===000===");
        setItemDecoration(this.folderColumns);
        this.recyclerView.setAdapter(this.folderAdapter);
        if (this.foldersState != null) {
            this.layoutManager.setSpanCount(this.folderColumns);
            this.recyclerView.getLayoutManager().onRestoreInstanceState(this.foldersState);
        }
    }

    private void setItemDecoration(int columns) {
        Log.d("dddddd===>", "===000===" + columns);
        // The old decoration is removed first; otherwise each switch adds another set of offsets
        // and the gaps keep growing.
        this.layoutManager.setSpanCount(columns);
        if (this.itemOffsetDecoration != null) {
            this.recyclerView.removeItemDecoration(this.itemOffsetDecoration);
        }
        // Spacing comes from the handle_width dimension, with no outer edge margin.
        this.itemOffsetDecoration = new GridSpacingItemDecoration(columns, getResources().getDimensionPixelSize(R.dimen.handle_width), false);
        this.recyclerView.addItemDecoration(this.itemOffsetDecoration);
    }

    private void orientationBasedUI(int orientation) {
        int columns;
        // Portrait uses 3 image and 2 folder columns, landscape uses 5 and 4.
        this.imageColumns = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            columns = 4;
        } else {
            columns = 2;
        }
        this.folderColumns = columns;
        // On first layout no adapter is set yet, so folder mode counts as folder view; in portrait
        // that gives 2 columns.
        if (isDisplayingFolderView()) {
            columns = this.folderColumns;
        } else {
            columns = this.imageColumns;
        }
        Log.d("kkkkk---->", "===int===" + columns);
        this.layoutManager = new GridLayoutManager(getActivity(), columns);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        Log.d("dddddd===>", "222===000===");
        setItemDecoration(columns);
    }

    public boolean isDisplayingFolderView() {
        // A missing adapter counts as the folder view, so the first layout sizes the grid for
        // folders.
        return this.config.isFolderMode() && (this.recyclerView.getAdapter() == null || (this.recyclerView.getAdapter() instanceof FolderPickerAdapter));
    }

    public void onClick(View view, int position) {
        clickImage(position);
    }

    private void clickImage(int position) {
        // In multiple mode a tap removes an image already chosen or adds a new one if the limit
        // and the file allow it. Otherwise a tap either removes the chosen image or replaces the
        // selection with the new one and finishes when return-after-first is set.
        BMImageMediaItem image = imageAdapter.getItem(position);
        int selectedPosition = selectedImagePosition(image);
        if (config.getMode() == ImagePickerConfig.MODE_MULTIPLE) {
            if (selectedPosition != -1) {
                imageAdapter.removeSelectedPosition(selectedPosition, position);
            } else if (imageAdapter.getSelectedImages().size() >= config.getLimit()) {
                // The dialog text hard-codes 20, so it must change together with setLimit.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Maximum Photos")
                        .setMessage("You can Select up to 20 Photos")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_archive)
                        .show();
            } else if (new File(image.getPath()).length() != 0) {
                imageAdapter.addSelected(image);
            } else {
                Toast.makeText(getActivity(), "This image not available!", Toast.LENGTH_SHORT).show();
            }
        } else if (selectedPosition != -1) {
            imageAdapter.removeSelectedPosition(selectedPosition, position);
        } else {
            if (imageAdapter.getSelectedImages().size() > 0) {
                imageAdapter.removeAllSelectedSingleClick();
            }
            imageAdapter.addSelected(image);
            if (config.isReturnAfterFirst()) {
                onDone();
            }
        }
        ((PickImageActivity) getActivity()).updateTitle();
    }

    /**
     * Matches by path, so another item object with the same path counts as chosen; it returns the
     * index in the selected list, or -1 when there is no match.
     */
    private int selectedImagePosition(BMImageMediaItem image) {
        List<BMImageMediaItem> selectedImages = imageAdapter.getSelectedImages();
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return -1;
    }

    public void onDone() {
        this.presenter.onDoneSelectImages(this.imageAdapter.getSelectedImages());
    }

    public void showLoading(boolean isLoading) {
        this.recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    public void showFetchCompleted(List<BMImageMediaItem> images, List<Folder> folders) {
        // Which grid appears first depends only on folder mode; the images list is not used when
        // folders are shown.
        if (this.config.isFolderMode()) {
            setFolderAdapter(folders);
        } else {
            setImageAdapter(images);
        }
    }

    public void showError(Throwable throwable) {
        // A NullPointerException shows "Images not exist"; any other error, or a null one, shows
        // "Unknown Error".
        String error_msg = "Unknown Error";

        if(null != throwable){
            if(throwable instanceof NullPointerException){
                error_msg = "Images not exist";
            }
        }

        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
    }

    public void showEmpty() {
        this.recyclerView.setVisibility(View.GONE);
    }

    public void finishPickImages(List<BMImageMediaItem> images) {
        Intent data = new Intent();
        // The cast requires the list to be an ArrayList of Parcelable items for the result intent.
        data.putParcelableArrayListExtra("selectedImages", (ArrayList<? extends Parcelable>) images);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

}
