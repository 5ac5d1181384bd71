/*
 * Previews one media file: an image loaded through Glide, or a looping video played on a
 * TextureView, with the file name as the title and a blurred activity behind it. setDataSource
 * must be called before the views are set up, because onActivityCreated reads the path and the
 * video flag. For video, the MediaPlayer is built once the TextureView's surface becomes
 * available, and each video size report resizes the view to the video's aspect ratio. onDestroy
 * stops and releases the player, gives up audio focus and ends the blur.
 */
package com.cyrono.gommix.dialog;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.glide.RoundedCornersTransformation;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

/**
 * PreviewDialogFragment
 */
public class PreviewDialogFragment extends DialogFragment implements TextureView.SurfaceTextureListener{

    private static final String TAG = "PreviewDialogFragment";
    private String mPath;
    private boolean isVideo;
    private String mTitle;

    private TextView mTxtTitle;
    private ImageView mImageView;
    private TextureView mTextureView;
    private VideoView mVideoView;
    /**
     * Created in onSurfaceTextureAvailable and set back to null when setup fails or in onDestroy,
     * so null means no player is held.
     */
    private MediaPlayer mMediaPlayer;

    private View mViewBG;

    private BlurDialogEngine mBlurEngine;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blur engine is tied to the activity here, resumed in onResume and dismissed in
        // onDestroy; its radius, downscale and action-bar settings are applied before its first
        // onResume.
        mBlurEngine = new BlurDialogEngine(getActivity());
        mBlurEngine.setBlurRadius(8);
        mBlurEngine.setDownScaleFactor(4);
        mBlurEngine.setBlurActionBar(true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_preview, container, false);

        mTxtTitle = view.findViewById(R.id.txt_title);
        mTextureView = view.findViewById(R.id.textureView);
        mImageView = view.findViewById(R.id.imageView);
        mViewBG = view.findViewById(R.id.view_bg);

        // For an image the TextureView is set to GONE and is never drawn, so no surface becomes
        // available and no player is created.
        mTextureView.setSurfaceTextureListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!isVideo){
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new RoundedCornersTransformation(Utils.getDimensionToPixel(getContext(), 15),
                            0, RoundedCornersTransformation.CornerType.ALL));
            // Same sizing as the image duration dialog: display width less the converted 170, used
            // by override for both width and height.
            int imageWidth = Utils.getDisplayWidth(getContext())
                    - Utils.getDimensionToPixel(getActivity(), 170);
            Glide.with(mImageView)
                    .load(mPath)
                    .apply(requestOptions)
                    .override(imageWidth).into(mImageView);
        }

        mTextureView.setVisibility(isVideo?View.VISIBLE:View.GONE);
        mImageView.setVisibility(isVideo?View.GONE:View.VISIBLE);
        // Clips the background view's children to its outline, so content is cut to the
        // background's shape.
        mViewBG.setClipToOutline(true);
        mTxtTitle.setText(mTitle);
    }

    @Override
    public void onStart() {
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBlurEngine.onResume(getRetainInstance());
    }

    /**
     * Must run before onActivityCreated; the title is the file name with extension, taken from the
     * path.
     */
    public void setDataSource(String path, boolean isVideo){
        mPath = path;
        this.isVideo = isVideo;

        mTitle = FileUtils.getNameExtFromPath(path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Audio focus is abandoned only for video, matching the request made in
        // onSurfaceTextureAvailable.
        if(isVideo){
            if(mMediaPlayer != null){
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }

            mMediaPlayer = null;
            Utils.abandonAudioFocus(getContext());
        }
        mBlurEngine.onDismiss();
    }

    /**
     * Shrinks the TextureView to fit the video inside the view's current bounds while keeping the
     * video's ratio, leaving empty space on the other axis.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        // MediaPlayer reports 0 x 0 when the size is not known, which would otherwise divide by
        // zero.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        double aspectRatio = (double) videoHeight / videoWidth;

        LOG.i(TAG, "adjustAspectRatio videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " aspectRatio:"  + aspectRatio);
        LOG.i(TAG, "viewWidth:" + viewWidth + " viewHeight:" + viewHeight);
        int newWidth, newHeight;
        // Example: a 1000x1000 view and a 1920x1080 video give a ratio of 0.5625; since 1000 >
        // 562, the width stays 1000 and the height becomes 562, with yoff (1000-562)/2 = 219.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        mTextureView.getTransform(txform);
        float  scaleW = (float)newWidth / viewWidth;
        float scaleH = (float)newHeight / viewHeight;
        txform.setScale(scaleW, scaleH);
        txform.postTranslate(xoff, yoff);

        // The cast requires the TextureView's parent to be a FrameLayout; the new layout size is
        // what actually changes the view on screen.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mTextureView.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        mTextureView.setLayoutParams(params);
        LOG.i(TAG, "newWidth:" + newWidth + " newHeight:" + newHeight + " xoff:" + xoff + " yoff:" + yoff + " scaleW:" + scaleW + " scaleH:" + scaleH);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface wrapper is released in finally, whether setup succeeded or failed.
        Surface surfaceP = new Surface(surface);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setSurface(surfaceP);
            // prepare is synchronous, so this callback blocks the UI thread until the file is
            // ready or fails.
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    LOG.i(TAG, "onVideoSizeChanged " + width + " x " + height);
                    adjustAspectRatio(width, height);
                }
            });
            mMediaPlayer.start();
            // Audio focus is requested only after playback starts. A failure above skips it.
            Utils.requestAudioFocus(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            // A player that failed to prepare can't be stopped, so it is released here and
            // onDestroy finds none.
            new Toaster().showToast(getContext(), R.string.error_not_support_format);
            mMediaPlayer.release();
            mMediaPlayer = null;
        } finally {
            surfaceP.release();
        }
    }

    /**
     * A change in view size does not refit the video; only the player's size reports call
     * adjustAspectRatio.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
