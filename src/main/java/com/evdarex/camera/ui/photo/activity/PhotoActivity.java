/*
 * Shows a captured photo at the aspect ratio of its crop size and lets the user delete or share
 * it. jumpToPhotoActivity passes the file path and a crop size key as extras. onCreate calls
 * initView, which reads both extras, sizes the bottom menu and the preview, and loads the file
 * into the GPU image view. It also builds the share uri and wires the two buttons. Delete asks for
 * confirmation, removes the file, rescans it and closes the screen; share hands the uri to another
 * app.
 */
package com.evdarex.camera.ui.photo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.camera.R;
import com.evdarex.camera.ui.main.CropEntity;
import com.evdarex.camera.util.DensityUtil;
import com.evdarex.camera.util.SPUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.evdarex.camera.widget.HorizontalListView;

import java.io.File;

public class PhotoActivity extends Activity {

    public static final String PHOTO_PATH = "PHOTO_PATH";
    public static final String PHOTO_SIZE = "PHOTO_SIZE";

    private GPUImageView mGivPhotoImg;
    private HorizontalListView mFilterListView;
    private RelativeLayout mRlPhotoBottomMenu;
    private ImageView mIvPhotoFilterArrow;
    private RelativeLayout mRlPhotoEffectClick;
    private TextView mTvPhotoShare;
    private TextView mTvPhotoDelete;
    /**
     * Set once in initView and read later by the share button's listener.
     */
    Uri uri = null;

    /**
     * The size must be a key in CropEntity.getCropMap(), because getPreviewParams calls methods on
     * the entity it looks up and fails if the lookup returns nothing.
     */
    public static void jumpToPhotoActivity(Context context, String path, String size) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(PHOTO_PATH, path);
        intent.putExtra(PHOTO_SIZE, size);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        initView();
    }

    private void initView() {
        mGivPhotoImg = (GPUImageView) findViewById(R.id.giv_photo_img);
        mTvPhotoDelete = (TextView) findViewById(R.id.tv_photo_delete);
        mIvPhotoFilterArrow = (ImageView) findViewById(R.id.iv_photo_filter_arrow);
        mRlPhotoEffectClick = (RelativeLayout) findViewById(R.id.rl_photo_effect_click);
        mTvPhotoShare = (TextView) findViewById(R.id.tv_photo_share);
        mRlPhotoBottomMenu = (RelativeLayout) findViewById(R.id.rl_photo_bottom_menu);
        mFilterListView = (HorizontalListView) findViewById(R.id.filter_listView);

        RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) mRlPhotoBottomMenu.getLayoutParams();
        // Applies the stored height before layout, so the menu here matches the height saved under
        // this key elsewhere.
        parmas.height = SPUtils.getInt("BOTTOMMENU_HIGHT");
        mRlPhotoBottomMenu.setLayoutParams(parmas);

        String size = getIntent().getStringExtra(PHOTO_SIZE);
        mGivPhotoImg.setLayoutParams(getPreviewParams(CropEntity.getCropMap().get(size)));
        File file = new File(getIntent().getStringExtra(PHOTO_PATH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            uri = FileProvider.getUriForFile(PhotoActivity.this, getPackageName() + ".fileprovider", file);
        } else
        {
            uri = Uri.fromFile(file);
        }

        // The view gets the file: its uri loader asks the provider for an "orientation" column
        // that FileProvider lacks, and fails. The content uri is for sharing.
        mGivPhotoImg.setImage(file);
        mGivPhotoImg.requestRender();

        mTvPhotoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new AlertDialog.Builder(PhotoActivity.this)
                        .setMessage(R.string.be_sure_to_delete)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the file is already gone, the dialog just closes and the
                                // activity stays open. The scan after deleting lets the media
                                // store drop the entry.
                                if (file.exists()) {
                                    file.delete();
                                    MediaScannerConnection.scanFile(PhotoActivity.this, new String[]{
                                            file.toString()
                                    }, null, null);
                                    finish();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                dialog.show();
            }
        });


        mTvPhotoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing is skipped silently when the file no longer exists.
                if (file.exists()) {
                    sharePic(uri);
                }
            }
        });
    }


    /**
     * Fills the screen width at the crop ratio. For a 3:4 crop on a 1080×1920 screen, the height
     * is 1080*4/3 = 1440, which fits, so the left margin stays 0.
     */
    private RelativeLayout.LayoutParams getPreviewParams(CropEntity crop) {

        int width = DensityUtil.getDeviceWidth(PhotoActivity.this);
        int height = DensityUtil.getDeviceHeight(PhotoActivity.this);

        RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) mGivPhotoImg.getLayoutParams();
        parmas.width = width;
        parmas.height = width * crop.getPropH() / crop.getPropW();
        parmas.leftMargin = 0;

        // Fits by height when the width-based height is too tall. For 9:16 on 1080×1800, 1920 >
        // 1800, so the width becomes 1800*9/16 = 1012 (integer division) and the left margin
        // becomes (1080-1012)/2 = 34, centring the view.
        if (parmas.height > height) {
            parmas.width = height * crop.getPropW() / crop.getPropH();
            parmas.height = height;
            parmas.leftMargin = (width - parmas.width) / 2;
        }

        // The crop's top offset is given in dp and converted to pixels here.
        parmas.topMargin = DensityUtil.dip2px(PhotoActivity.this, crop.getMaginTop());

        return parmas;
    }

    /**
     * Sends the uri as the stream extra of an ACTION_SEND intent, with a JPEG mime type.
     */
    public void sharePic(Uri uri) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }
}
