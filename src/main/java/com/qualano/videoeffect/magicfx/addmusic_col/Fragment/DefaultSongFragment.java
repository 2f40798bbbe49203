/*
 * Lists a fixed set of bundled raw audio tracks once storage permissions are settled, and passes
 * the tapped track's resource URI and title to the host activity. onCreateView starts the
 * permission check. It either loads the list at once or requests permissions with code 124, and
 * onRequestPermissionsResult then loads the list or shows a dialog. When the user is sent to the
 * app settings screen, checkpermission is set so that onResume checks the permissions again on
 * return. Loading goes from inittt to addallSongs, which builds one model per raw resource and
 * sorts the models by title before giving them to the adapter.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.Adapter.DefaultSongAdapter;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.Model_Audio_Video;
import com.qualano.videoeffect.magicfx.addmusic_col.DefaultSongPathPassInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultSongFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DefaultSongAdapter.OnItemClickListener {

    public View vvv_sss_view;
    public DefaultSongAdapter defaultSongAdapter;
    public ArrayList<Model_Audio_Video> all_default_audio;
    public RecyclerView rView_all_default_audio;
    public SwipeRefreshLayout refresh_all_default_audio;
    public TextView all_default_audio_text;
    /**
     * Set only when the user opens app settings from the never-ask-again dialog; onResume reads it
     * and clears it.
     */
    public boolean checkpermission = false;
    /**
     * Labels for permissions that are not granted and need no rationale. Only its size is checked,
     * in insertDummyContactWrapper.
     */
    public ArrayList<String> permissionsNeeded;
    /**
     * Permission names still to request; it is filled once in onCreateView and requested again
     * from the rationale dialog.
     */
    public ArrayList<String> permissionsList;
    public AlertDialog.Builder builder;
    DefaultSongPathPassInterface mCallback;

    /**
     * The bundled tracks in no set order; the displayed order comes from the title sort.
     */
    int[] resID = {R.raw.autum, R.raw.edm, R.raw.funny, R.raw.rainy, R.raw.romantic};


    @Override
    public void onDetach() {
        // Drops the host reference so the fragment does not keep the detached activity.
        mCallback = null;
        super.onDetach();
    }

    /**
     * The host activity must implement DefaultSongPathPassInterface; any other host fails here
     * with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (DefaultSongPathPassInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TextClicked");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vvv_sss_view = inflater.inflate(R.layout.fragment_default_song, container, false);
        builder = new AlertDialog.Builder(getActivity());
        permissionsNeeded = new ArrayList<>();
        permissionsList = new ArrayList<>();
        checkpermission = false;
        insertDummyContactWrapper();
        return vvv_sss_view;
    }

    /**
     * Creates a new list on every call, so a refresh rebuilds the tracks rather than adding to the
     * old ones.
     */
    private void inittt(View view) {
        all_default_audio = new ArrayList<>();
        rView_all_default_audio = (RecyclerView) view.findViewById(R.id.rAll_default_song);
        rView_all_default_audio.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_all_default_audio = (SwipeRefreshLayout) view.findViewById(R.id.sLayout_default_song);
        refresh_all_default_audio.setOnRefreshListener(this);
        all_default_audio_text = (TextView) view.findViewById(R.id.label_default_song);
        addallSongs();
        refresh_all_default_audio.setRefreshing(false);
    }

    public void addallSongs() {
        for (int i = 0; i < resID.length; i++){

            TypedValue value = new TypedValue();
            // Passing true resolves references; the resolved value's string is the resource's file
            // path.
            getResources().getValue(resID[i], value, true);

            // The resolved resource value holds the file name of the raw track
            File file = new File(value.string.toString());
            // Builds an android.resource URI from the package name and the numeric resource id, so
            // the stored path names the raw track, not the file.
            String uri_path = "android.resource://"+getActivity().getPackageName()+"/"+ resID[i];

            String file_path =uri_path ;

            Model_Audio_Video audioData = new Model_Audio_Video();
            audioData.setStr_path(file_path);

            // A player is created only to read the track length in milliseconds, then released at
            // once so it does not hold its resources.
            MediaPlayer durationPlayer = MediaPlayer.create(getActivity(), resID[i]);
            audioData.setStr_duration(String.valueOf(durationPlayer.getDuration()));
            durationPlayer.release();
            // The title is the last segment of the resolved path.
            audioData.setStr_title(file.getName());
            all_default_audio.add(audioData);
        }

        // Orders the tracks by title, ignoring case, before they reach the adapter.
        shorArraylist(all_default_audio);

        // With a non-empty resID the list is never empty, so this branch only matters if resID has
        // no entries.
        if (all_default_audio.size() == 0) {
            all_default_audio_text.setVisibility(View.VISIBLE);
            refresh_all_default_audio.setVisibility(View.GONE);
        } else {
            all_default_audio_text.setVisibility(View.GONE);
            refresh_all_default_audio.setVisibility(View.VISIBLE);

        }
        defaultSongAdapter = new DefaultSongAdapter(DefaultSongFragment.this, all_default_audio);
        rView_all_default_audio.setAdapter(defaultSongAdapter);
        // Registering this fragment routes row taps to onItemCLickListener.
        defaultSongAdapter.setOnItemClickListener(this);


    }

    /**
     * Sorts in place by title, ignoring case, so "edm" comes before "Funny"; an empty list is left
     * unchanged.
     */
    public void shorArraylist(ArrayList<Model_Audio_Video> all_audio) {
        for (int i = 0; i < all_audio.size(); i++) {
            Collections.sort(all_audio, new Comparator<Model_Audio_Video>() {
                @Override
                public int compare(Model_Audio_Video lhs, Model_Audio_Video rhs) {
                    return lhs.getStr_title().compareToIgnoreCase(rhs.getStr_title());
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Stops the spinner first, then rebuilds the list from the raw resources.
        refresh_all_default_audio.setRefreshing(false);
        inittt(vvv_sss_view);
    }

    @Override
    public void onResume() {
        // Runs only on return from the settings screen: the activity finishes if write access is
        // still denied, and the list loads if read access is also granted.
        if (checkpermission) {
            checkpermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasWriteContactsPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();
                } else {
                    hasWriteContactsPermission = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED)
                        inittt(vvv_sss_view);
                }
            }
        }
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void insertDummyContactWrapper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Files.");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write Files.");

            // Both paths below make the same request with code 124; permissionsNeeded only changes
            // which log line is written.
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d("PPPPP===>", "===000===");
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                124);
                    } else {
                        Log.d("PPPPP===>", "===111===");
                    }
                    return;
                }

                Log.d("PPPPP===>", "===222===");
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        124);
                return;
            }
        }
        inittt(vvv_sss_view);
    }

    /**
     * Adds an ungranted permission to the list. It returns false only when the permission is
     * ungranted and no rationale should be shown; in every other case, including below M, it
     * returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Both permissions start as granted, so any permission missing from the result
                // arrays counts as granted; e.g. if only READ was requested and granted, WRITE
                // defaults to granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Fill with results
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission is Granted.", Toast.LENGTH_SHORT).show();
                    inittt(vvv_sss_view);

                } else {
                    // Only the first permission's rationale flag is checked. If it is false, the
                    // user is sent to settings; otherwise the rationale dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        displayNeverAskAgainDialog();
                    } else {
                        // This reuses the builder made in onCreateView. Yes asks again for the
                        // same permission list, and No finishes the activity.
                        builder.setMessage("Storage Permission Is Require to Access Media File from Device.")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                    124);
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        getActivity().finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Permission Required");
                        alert.show();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens this app's details settings screen and sets checkpermission so onResume checks again
     * on return; Cancel finishes the activity.
     */
    private void displayNeverAskAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Storage Permission Is Require to Access Media File from Device.Settings screen.\n\nSelect Permissions -> Enable permission");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                checkpermission = true;
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
                checkpermission = false;
            }
        });
        builder.show();
    }

    /**
     * Forwards the tapped track's resource URI and title to the host. The log line reads resID[1],
     * so resID must hold at least two entries.
     */
    @Override
    public void onItemCLickListener(String songPath,String songTitle) {
        Log.i("tty--", "callBackListener-11-" + songTitle);
        Log.i("tty--", "resID-dd-" + resID[1]);
        mCallback.SongPath(songPath,songTitle);
    }
}
