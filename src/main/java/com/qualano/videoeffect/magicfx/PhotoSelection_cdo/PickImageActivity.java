/*
 * Screen where the user picks at least two images to hand on to SwapActivity. On create it fills a
 * Custom Music folder on external storage from five bundled raw tracks, then checks storage read
 * and write permission. The views are built by inittt only once both permissions are held: at
 * once, from the permission result, or from onResume after the user comes back from the app
 * settings page. Each add or remove changes mSelectedImages, pushes that list to the selected
 * strip's adapter and, for removals, refreshes the count title. Item removals also clear the
 * matching selection in the gallery fragment's adapter.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.Appdatacllssed;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.galmerix.lib.service.BMImageMediaItem;

public class PickImageActivity extends AppCompatActivity {


    /**
     * Ordered list of picked items. The strip adapter is refreshed from it after every change, and
     * it is sent on as image_data.
     */
    public ArrayList<BMImageMediaItem> mSelectedImages;

    public String tabGallery = "";
    public TabLayout mMainTabLayout;
    public ViewPager mMainViewPager;
    public RecyclerView selectedPhotos;
    public SelectPhotoAdapter adapter_selectedPhoto;
    public TextView mSelectedImageEmptyMessage, btnClear, tv_selected_title;
    /**
     * Sources to offer. getListFragment only turns Gallery into a page, so Photo and Video have no
     * effect in this file.
     */
    public HashSet<SourceType> mSourceTypeSet;

    public ImageView btn_back;
    public RelativeLayout btn_next;
    public AlertDialog.Builder builder;

    /**
     * Labels for missing permissions that have no rationale due. They only choose which log line
     * insertDummyContactWrapper writes.
     */
    public ArrayList<String> permissionsNeeded;
    /**
     * Names of storage permissions still missing. The rationale dialog's Yes button requests this
     * same list again.
     */
    public ArrayList<String> permissionsList;

    /**
     * Set when the user is sent to the settings page, so that onResume rechecks the permissions
     * once on return.
     */
    public boolean checkpermission = false;


    public String videoCreationFolderName;
    public boolean checkimagepicker;
    public boolean videoMakerPageOpenedAtLeastOnce = false;
    /**
     * Created in inittt before initViews, which puts it in the pager. The removal methods and the
     * back handling reach into its adapter and config.
     */
    public GalleryPickerFragment mGalleryPickerFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        // Debug log of three frames of the current thread's stack, from index 2 upward.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i=2; i<5; i++) {
            Log.d(">>>>>>>>>>>....thread..",""+i + " : " + trace[i].toString());
        }


        // The folder is seeded only when it is missing, so files already there are never
        // overwritten on later launches.
        if(!new File(Environment.getExternalStorageDirectory() + "/MAGIC_VIDEO_EDITOR/Custom Music").exists() && !new File(Environment.getExternalStorageDirectory() + "/MAGIC_VIDEO_EDITOR/Custom Music").isDirectory()){
            int[] templateResources = {R.raw.autum, R.raw.edm,
                    R.raw.funny, R.raw.rainy, R.raw.romantic};

            String path;

            for (int i = 0; i < templateResources.length; i++) {
                try {
                    path = Environment.getExternalStorageDirectory() + "/MAGIC_VIDEO_EDITOR/Custom Music";
                    File customThumbDirectory = new File(path);
                    // mkdirs creates the folder on the first pass. On later passes it returns
                    // false, but isDirectory is true, so every track is still copied.
                    if (customThumbDirectory.mkdirs() || customThumbDirectory.isDirectory()) {
                        Log.i("gggg", "i----" + i);
                        // The index picks the name in templateResources order. For example, i = 3
                        // gives rainy.mp3 for R.raw.rainy, and any index past 3 gives
                        // romantic.mp3.
                        String songFileName = i == 0 ? "autum.mp3" : i == 1 ? "edm.mp3" : i == 2 ? "funny.mp3" : i == 3 ? "rainy.mp3" : "romantic.mp3";
                        path = path + File.separator + songFileName;
                        CopyRAWtoSDCard(templateResources[i], path);
                    }
                } catch (IOException e) {
                    // A failed copy is only logged, and the loop goes on to the next track.
                    e.printStackTrace();
                }
            }
        }

        mSelectedImages = new ArrayList();
        mSourceTypeSet = new HashSet<>();
        builder = new AlertDialog.Builder(this);
        permissionsNeeded = new ArrayList<>();
        permissionsList = new ArrayList<>();
        checkpermission = false;

        // Either builds the views now or leaves that to the permission result. The lists created
        // above must exist before this call.
        insertDummyContactWrapper();

        int randomNumber = new Random().nextInt(2);
        // show an interstitial ad on about half of the launches
        if (randomNumber == 0) {
            Appdatacllssed.displayAdmobINter(this,false);
        }

    }

    /**
     * Builds the screen. The fragment must be created before initViews, because getListFragment
     * puts it in the pager.
     */
    public void inittt(){
        tabGallery = getResources().getString(R.string.app_name);
        mSourceTypeSet.add(SourceType.Gallery);
        mSourceTypeSet.add(SourceType.Photo);
        mSourceTypeSet.add(SourceType.Video);
        mGalleryPickerFragment = new GalleryPickerFragment();
        initViews();
    }

    @Override
    public void onResume() {

        // Runs only after a return from the settings page. The flag is cleared first, so later
        // resumes do not recheck.
        if (checkpermission) {
            checkpermission = false;
            // Below API 23 nothing is checked here and the views are not built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    inittt();
                }
            }
        }
        super.onResume();
    }

    /**
     * From API 23, collects each storage permission not yet granted and requests them all with
     * code 124, then returns without building views. Both request branches ask for the same list.
     * If nothing is missing, or on older versions, it calls inittt at once.
     */
    private void insertDummyContactWrapper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Files.");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write Files.");

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d("PPPPP===>", "===000===");
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                    } else {
                        Log.d("PPPPP===>", "===111===");
                    }
                    return;
                }
                Log.d("PPPPP===>", "===222===");
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                return;
            }
        }

        inittt();

    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is missing and no rationale is due; a granted permission, or a missing one with a
     * rationale, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 124: {
                // Both permissions start as granted. That way, one left out of the request because
                // it was already held does not fail the check below.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Overwrites the defaults with the real results. For example, if only WRITE was
                // requested and denied, READ stays granted from the default and WRITE reads as
                // denied.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission is Granted.", Toast.LENGTH_SHORT).show();
                    inittt();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    displayNeverAskAgainDialog();
                } else {
                    // Otherwise explains the need. Yes requests permissionsList again, and No
                    // closes the screen.
                    builder
                            .setMessage("Storage Permission Is Require to Access Media File from Device.")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.setTitle("Permission Required");
                    alert.show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Offers the app's details page in system settings. Choosing it sets checkpermission, so
     * onResume then either builds the views or finishes. Cancel finishes at once.
     */
    private void displayNeverAskAgainDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Storage Permission Is Require to Access Media File from Device."
                + "Settings screen.\n\nSelect Permissions -> Enable permission");
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                checkpermission = true;
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                checkpermission = false;
            }
        });
        dialog.show();
    }

    /**
     * Wires the buttons, the single-page gallery pager and the horizontal selected strip. It looks
     * up views from the layout set in onCreate.
     */
    private void initViews() {
        videoCreationFolderName = "" + System.currentTimeMillis();
        // Only logged by the next button in this file.
        checkimagepicker = getIntent().getBooleanExtra("checkimagepicker", false);

        btn_back = findViewById(R.id.pick_image_back_arrow);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_next = findViewById(R.id.pick_image_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("kkkkk====---->", "===Check===" + checkimagepicker);


                // at least two images are needed to continue
                if (mSelectedImages.size() != 0 && mSelectedImages.size() >= 2) {


                    // Sends the selection as a parcelable list under image_data. It also passes
                    // the caller's rhythm flag through, defaulting to false.
                    Intent iRatio = new Intent(PickImageActivity.this, SwapActivity.class);
                    Bundle bundle = new Bundle();                                  //create bundle instance
                    bundle.putParcelableArrayList("image_data", mSelectedImages);  //put data in bundle
                    iRatio.putExtras(bundle);                                       //put bundle in intent
                    iRatio.putExtra("rhythm", getIntent().getBooleanExtra("rhythm", false));
                    startActivity(iRatio);
                }

            }
        });

        mSelectedImageEmptyMessage = findViewById(R.id.selected_photos_empty);
        tv_selected_title = findViewById(R.id.tv_selected_title);

        // Starts the title at Selected (0).
        setTextFontAndColor(0);

        selectedPhotos = findViewById(R.id.rc_selected_photos);

        mMainTabLayout = findViewById(R.id.mMainTabLayout);
        mMainViewPager = findViewById(R.id.mMainViewPager);

        btnClear = findViewById(R.id.btn_clear);

        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Asks for confirmation before clearing. With nothing selected, it only shows a
                // toast.
                if (mSelectedImages.size() != 0)
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(PickImageActivity.this).create();
                    alertDialog.setTitle("Delete Images");
                    alertDialog.setMessage("Are You Sure want to Delete all Selected Images?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    removeAllImage();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            });

                    alertDialog.show();
                }
                else
                {
                    Toast.makeText(PickImageActivity.this,"Please Selected Many Images...",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // getListFragment also adds the tab, so mMainTabLayout must be found before this call. The
        // tab bar is then hidden, since the only page is the gallery.
        PickImageViewPagerAdapter adapter = new PickImageViewPagerAdapter(getSupportFragmentManager(), getListFragment());
        mMainViewPager.setAdapter(adapter);
        mMainTabLayout.setVisibility(View.GONE);
        mMainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mMainTabLayout));
        mMainViewPager.setCurrentItem(0);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedPhotos.setLayoutManager(selectedLayoutManager);
        // Adds a 5 dp gap to the right of each thumbnail; mode 1 is the horizontal case.
        selectedPhotos.addItemDecoration(new SpacesItemDecoration(dpToPx(this, 5), 1));
        selectedPhotos.setHasFixedSize(true);
        adapter_selectedPhoto = new SelectPhotoAdapter(this);
        // The adapter receives the same list object the activity keeps changing, and each later
        // change calls updateItems again.
        adapter_selectedPhoto.updateItems(mSelectedImages);
        selectedPhotos.setAdapter(adapter_selectedPhoto);
    }
    /**
     * Uses the system display density and truncates. For example, 5 dp at density 2.75 gives
     * 13.75, which the cast turns into 13 px. The context argument is not read.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only delegates; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns one page, the gallery fragment, when Gallery is in mSourceTypeSet, and adds a tab
     * titled with the app name. Otherwise the list is empty.
     */
    private ArrayList<Fragment> getListFragment() {
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

        if (mSourceTypeSet.contains(SourceType.Gallery)) {
            fragmentArrayList.add(mGalleryPickerFragment);
            mMainTabLayout.addTab(mMainTabLayout.newTab().setText(tabGallery));
        }

        return fragmentArrayList;
    }

    public void addImage(BMImageMediaItem item) {
        // The list changes at once. The view work goes through runOnUiThread, which runs inline on
        // the UI thread and posts otherwise, then scrolls the strip to the new last item.
        mSelectedImages.add(item);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSelectedImages.size() >= 1) {
                    mSelectedImageEmptyMessage.setVisibility(View.GONE);
                }
                adapter_selectedPhoto.updateItems(mSelectedImages);
                selectedPhotos.smoothScrollToPosition(adapter_selectedPhoto.getItemCount() - 1);
            }
        });
    }
    //-- this remove single image
    public void removeImage(BMImageMediaItem bmImageMediaItem) {
        Log.d("RRRRRR===>", "=0=000===");
        // Removes the first equal item and refreshes the strip. It shows the empty message when
        // nothing is left, and for items whose id is not -1 it also clears the selection in the
        // gallery fragment's adapter.
        mSelectedImages.remove(bmImageMediaItem);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        if (mSelectedImages.size() == 0) {
            Log.d("RRRRRR===>", "=1=000===");
            mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
        }
        if (bmImageMediaItem.getId() != -1) {
            Log.d("RRRRRR===>", "=2=000===");
            mGalleryPickerFragment.imageAdapter.removeSelectedImage(bmImageMediaItem);
        }
        updateTitle();
    }
    //-- this remove single image with image position
    public void removeImage(int remove_position) {
        Log.d("RRRRRR===>", "=0=111===");
        // Removes by index and throws IndexOutOfBoundsException when the index is out of range.
        // Unlike the item overload, it leaves the gallery fragment's selection alone.
        mSelectedImages.remove(remove_position);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        if (mSelectedImages.size() == 0) {
            Log.d("RRRRRR===>", "=1=111===");
            mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
        }
        updateTitle();
    }

    public void removeAllImage() {
        // Clears the list, the strip and every selection in the gallery adapter, then resets the
        // title to Selected (0).
        mSelectedImages.clear();
        adapter_selectedPhoto.updateItems(mSelectedImages);
        mGalleryPickerFragment.imageAdapter.removeAllSelectedSingleClick();
        mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
        updateTitle();
    }

    public void updateTitle() {
        // Passes the current count to the title, or 0 when the list is empty.
        if (mSelectedImages.size() == 0) {
            setTextFontAndColor(0);
        } else {
            setTextFontAndColor(mSelectedImages.size());
        }
    }


    private void setTextFontAndColor(int Num) {

        // Masking with 0xFFFFFF drops the alpha byte so the six-digit format fits. For example,
        // 0xFF3F51B5 becomes #3F51B5.
        int color = 0xFFFFFF & ContextCompat.getColor(this, R.color.colorPrimary);
        String hexColor = String.format("#%06X", color);

        int color_hex = 0xFFFFFF & ContextCompat.getColor(this, R.color.colorPrimary);
        String hex = String.format("#%06X", color_hex);

        String data_number = "(" + Num + ")";

        // Builds the title "Selected  (n)" with both parts in the primary colour and the count in
        // bold.
        String notavailable = "<font color='" + hexColor + "'>Selected  </font>" +
                "<b><font color='" + hex + "'>" + data_number;

        // The overload that takes a flag exists only from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_selected_title.setText(Html.fromHtml(notavailable, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_selected_title.setText(Html.fromHtml(notavailable));
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("yuu--", "----11----" + mMainViewPager.getCurrentItem());
        Log.i("yuu--", "----11----" + !mGalleryPickerFragment.config.isFolderMode());
        Log.i("yuu--", "----22----" + mGalleryPickerFragment.isDisplayingFolderView());
        // Back first returns the pager to page 0. Then, in folder mode while the folder view is
        // not shown, it calls setFolderAdapter(null) instead of leaving. Only after that does it
        // close the screen.
        if (mMainViewPager.getCurrentItem() != 0) {
            mMainViewPager.setCurrentItem(0);
        } else if (mGalleryPickerFragment.config.isFolderMode() && !mGalleryPickerFragment.isDisplayingFolderView()) {
            mGalleryPickerFragment.setFolderAdapter(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every finish, including those after a denied permission, plays the slide-away exit
        // animation.
        super.finish();
        overridePendingTransition(R.anim.slide_lr_away, R.anim.alpha_animation_exit);
    }

    /**
     * Helper functions to copy the dummy MP3 files from res to local
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        // If the output file cannot be opened, the input stream is closed before the exception
        // goes up to onCreate's catch.
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        byte[] buff = new byte[1024];
        int read = 0;

        try {
            // Copies in 1 KB chunks until read stops returning a positive count. The finally block
            // closes both streams even when a write fails.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

}
