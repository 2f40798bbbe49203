/*
 * Shows the device's videos in a two-column grid and loads them only once storage permission is
 * present. onActivityCreated either scans at once (before Android M, or when permission is already
 * held) or asks through EasyPermissions. The answer comes back through onRequestPermissionsResult
 * to onPermissionsGranted, which runs the same showVideo path. A click listener is handed to the
 * grid adapter only inside showVideo.
 */
package com.qualano.videoeffect.magicfx.activity_cole;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.GalleryVideoAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.GalleryItemDecoration;
import com.qualano.videoeffect.magicfx.module_cole.MediaBean;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

import pub.devrel.easypermissions.EasyPermissions;

public class VideoFragment extends Fragment implements EasyPermissions.PermissionCallbacks{

    /**
     * Request code sent with the permission request and passed back to the callbacks.
     */
    private static final int REQUEST_CODE = 17;
    private List<MediaBean> mVideoBeans;

    private RecyclerView mRecyclerView;
    private GalleryVideoAdapter.OnItemClickListener mItemClickListener;

    /**
     * Must be called before showVideo runs, because the listener is read only when the adapter is
     * created.
     */
    public void setItemClickListener(GalleryVideoAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public VideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated unattached, and mRecyclerView is kept because showVideo
        // configures it later, possibly after an asynchronous permission grant.
        View view = inflater.inflate(R.layout.plus_layout_recycler_view, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Starts as an empty list so the field is non-null while permission is pending or after it
        // is denied.
        mVideoBeans = new ArrayList<>();
        // Below Android M, storage permissions are granted at install time, so the scan can run
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showVideo();
        } else {
            if (EasyPermissions.hasPermissions(getContext(), perms)) {
                showVideo();
            } else {
                // The string is the rationale text; the grant arrives later through
                // onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this, "查看设备视频资源", REQUEST_CODE, perms);
            }
        }
    }

    private void showVideo() {
        // Replaces the empty placeholder list with the scan result before the adapter is built on
        // it.
        mVideoBeans = MediaUtil.scanVideoFileNoEmptyNew(getContext(), 1000L);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Gap of 4dp converted to pixels for the screen density, e.g. 8px at density 2.
        final int space = BMScreenInfoUtil.dip2px(getContext(), 4f);
        mRecyclerView.addItemDecoration(new GalleryItemDecoration(space));
        GalleryVideoAdapter adapter = new GalleryVideoAdapter(getContext(), mVideoBeans);
        if (mItemClickListener != null) {
            adapter.setOnItemClickListener(mItemClickListener);
        }
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result so EasyPermissions can dispatch to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        showVideo();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) { }
}
