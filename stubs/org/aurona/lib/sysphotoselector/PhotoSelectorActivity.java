package org.aurona.lib.sysphotoselector;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.potomix.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.activity.BaseActivity;

/**
 * Stand-in for the photo selector library: a grid of the device's photos from MediaStore, a folder
 * list behind the selectDoc button, and gallery (request 1) and camera (request 2) buttons. The
 * on* methods are for the app's screen to fill in.
 */
public class PhotoSelectorActivity extends BaseActivity {
    protected boolean dirListShowing = false;
    private final List<Uri> photos = new ArrayList<>();
    private final List<String> photoFolders = new ArrayList<>();
    private final List<Uri> shown = new ArrayList<>();
    private final List<String> folders = new ArrayList<>();
    private BaseAdapter gridAdapter;
    private ListView dirList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_photo_selector);
        loadPhotos();
        dirList = (ListView) findViewById(R.id.ps_dir_list);
        dirList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // light text on the list's dark background, as on the top bar
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.WHITE);
                return row;
            }
        });
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position == 0 ? null : folders.get(position));
                dirListShowing = false;
                hideDirList();
                ((ImageView) findViewById(R.id.selectDoc)).setImageResource(R.drawable.ps_ic_select_dir);
            }
        });
        findViewById(R.id.selectDoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirListShowing = !dirListShowing;
                if (dirListShowing) {
                    dirList.setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.ps_ic_select_dir_open);
                } else {
                    hideDirList();
                    ((ImageView) v).setImageResource(R.drawable.ps_ic_select_dir);
                }
            }
        });
        findViewById(R.id.ps_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryClick();
            }
        });
        findViewById(R.id.ps_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraClick();
            }
        });
        GridView grid = (GridView) findViewById(R.id.ps_photo_grid);
        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ImageView image = view == null ? new ImageView(PhotoSelectorActivity.this) : (ImageView) view;
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.ps_cell)));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                try (InputStream in = getContentResolver().openInputStream(shown.get(position))) {
                    image.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
                } catch (Exception e) {
                    image.setImageBitmap(null);
                }
                return image;
            }
        };
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoSelected(shown.get(position));
            }
        });
        showFolder(null);
    }

    /** The device's photos, newest first, and their folders after an "All" entry. */
    private void loadPhotos() {
        folders.add(getString(R.string.ps_all_photos));
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                String folder = cursor.getString(1);
                photoFolders.add(folder);
                if (folder != null && !folders.contains(folder)) {
                    folders.add(folder);
                }
            }
        }
    }

    /** Shows the photos of one folder, or all of them for null. */
    private void showFolder(String folder) {
        shown.clear();
        for (int i = 0; i < photos.size(); i++) {
            if (folder == null || folder.equals(photoFolders.get(i))) {
                shown.add(photos.get(i));
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    public void hideDirList() {
        dirList.setVisibility(View.GONE);
    }

    public void onGalleryClick() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), 1);
        } catch (Exception e) {
            onGalleryError(e.toString());
        }
    }

    public void onCameraClick() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), ".tmpb");
            dir.mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "capture.jpg"))), 2);
        } catch (Exception e) {
            onCameraError(e.toString());
        }
    }

    public void onPhotoSelected(Uri photoUri) {
    }

    public void onGalleryPhoto(Uri photoUri) {
    }

    public void onCameraPhoto(Uri photoUri) {
    }

    public void onGalleryError(String err) {
    }

    public void onCameraError(String err) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            if (data != null && data.getData() != null) {
                onGalleryPhoto(data.getData());
            } else {
                onGalleryError("the gallery returned no picture");
            }
        } else if (requestCode == 2) {
            File capture = new File(Environment.getExternalStorageDirectory(), ".tmpb/capture.jpg");
            if (capture.exists()) {
                onCameraPhoto(Uri.fromFile(capture));
            } else {
                onCameraError("the camera wrote no picture");
            }
        }
    }
}
