/*
 * Shows one image file in an ImageView through Glide. newInstance stores the path in the arguments
 * Bundle, and onViewCreated turns it into the file field and loads the image. onResume loads again
 * each time the page resumes, so a change made elsewhere shows when the user returns.
 */
package com.solnolia.app.easyscreenshot.ui.gallery.preview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BaseFragment;

import java.io.File;

public class GalleryPreviewFragment extends BaseFragment {
    public static final String BUNDLE_KEY_FILE_PATH = "BUNDLE_KEY_FILE_PATH";
    File file;
    @BindView(R.id.imgv_content)
    ImageView imgv_content;

    public static Fragment newInstance(String filePath) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_FILE_PATH, filePath);
        Fragment fragment = new GalleryPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadImage() {
        // Path plus modification time form the cache key, so after the file changes a fresh decode
        // replaces the cached one.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(this.file).signature(new ObjectKey(this.file + "_" + this.file.lastModified()));
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(this.imgv_content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_preview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadImage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // file must be set here before any loadImage call; onResume runs after onViewCreated, so
        // it already has it.
        this.file = new File(getArguments().getString(BUNDLE_KEY_FILE_PATH));
        loadImage();
    }
}
