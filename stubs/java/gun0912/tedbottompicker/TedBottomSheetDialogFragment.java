// Stand-in for TedBottomPicker's sheet: the device's pictures (MediaStore), a camera and a gallery tile; returns what is picked.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TedBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public interface OnImageSelectedListener { void onImageSelected(Uri uri); }
    public interface OnMultiImageSelectedListener { void onImagesSelected(List<Uri> uriList); }
    public interface ImageProvider { void onProvideImage(ImageView imageView, Uri imageUri); }

    private static final int REQ_CAMERA = 1, REQ_GALLERY = 2;
    private BaseBuilder builder;
    private final List<Uri> items = new ArrayList<>();
    private final List<Uri> selected = new ArrayList<>();
    private Uri cameraUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (builder == null) {
            dismissAllowingStateLoss();
            return null;
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.titleBackgroundResId != 0) header.setBackgroundResource(builder.titleBackgroundResId);
        TextView title = new TextView(getContext());
        title.setText(builder.title);
        title.setVisibility(builder.showTitle ? View.VISIBLE : View.GONE);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (builder.multiListener != null) {
            Button done = new Button(getContext());
            done.setText(builder.completeButtonText);
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (selected.size() < builder.selectMinCount) {
                        Toast.makeText(getContext(), builder.emptySelectionText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    builder.multiListener.onImagesSelected(new ArrayList<>(selected));
                    dismissAllowingStateLoss();
                }
            });
            header.addView(done);
        }
        root.addView(header);
        RecyclerView grid = new RecyclerView(getContext());
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        grid.setAdapter(new Tiles());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadMedia();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        View sheet = getDialog() == null ? null : getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null && builder.peekHeight > 0) BottomSheetBehavior.from(sheet).setPeekHeight(builder.peekHeight);
    }

    private void loadMedia() {
        Uri uri = MediaStore.Files.getContentUri("external");
        String where = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + (builder.showVideoMedia ? " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : "");
        try (Cursor c = getContext().getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns._ID}, where, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext() && items.size() < builder.previewMaxCount) {
                items.add(Uri.withAppendedPath(uri, c.getString(0)));
            }
        } catch (SecurityException e) {
            // without storage permission only the camera and gallery tiles are offered
        }
    }

    private void picked(Uri uri) {
        if (builder.multiListener == null) {
            if (builder.listener != null) builder.listener.onImageSelected(uri);
            dismissAllowingStateLoss();
        } else if (!selected.remove(uri)) {
            if (selected.size() >= builder.selectMaxCount) {
                Toast.makeText(getContext(), "Max " + builder.selectMaxCount, Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(uri);
        }
    }

    private void openCamera() {
        File dir = new File(getContext().getExternalCacheDir(), "TedBottomPicker");
        dir.mkdirs();
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        cameraUri = Uri.fromFile(file);
        Uri output = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        Uri uri = requestCode == REQ_CAMERA ? cameraUri : data == null ? null : data.getData();
        if (uri == null) return;
        if (!items.contains(uri)) items.add(0, uri);
        picked(uri);
    }

    private class Tiles extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int extra() {
            return builder.showCameraTile ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size() + extra();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TextView label = new TextView(parent.getContext());
            label.setGravity(Gravity.CENTER);
            cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
            cell.addView(label, new FrameLayout.LayoutParams(-1, -1));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView label = (TextView) cell.getChildAt(1);
            final int kind = builder.showCameraTile ? position : position + 1;
            if (kind < 2) {
                image.setImageDrawable(null);
                cell.setBackgroundResource(builder.cameraTileBackgroundResId);
                // These tiles carry fixed English text here, where TedBottomPicker shows camera
                // and gallery icons that its builder can set.
                label.setText(kind == 0 ? "Camera" : "Gallery");
                cell.setAlpha(1f);
            } else {
                final Uri uri = items.get(position - extra());
                label.setText("");
                if (builder.imageProvider != null) builder.imageProvider.onProvideImage(image, uri);
                else Glide.with(image).load(uri).into(image);
                cell.setAlpha(selected.contains(uri) || uri.equals(builder.selectedUri) ? 0.5f : 1f);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (kind == 0) {
                        openCamera();
                    } else if (kind == 1) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(builder.showVideoMedia ? "*/*" : "image/*");
                        if (builder.showVideoMedia) intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        startActivityForResult(intent, REQ_GALLERY);
                    } else {
                        picked(items.get(holder.getAdapterPosition() - extra()));
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public static class BaseBuilder {
        private final FragmentActivity activity;
        int peekHeight, previewMaxCount = 25, selectMaxCount = Integer.MAX_VALUE, selectMinCount;
        int cameraTileBackgroundResId, titleBackgroundResId;
        boolean showTitle = true, showCameraTile = true, showVideoMedia;
        String title = "Select Image", completeButtonText = "Done", emptySelectionText = "No Image";
        Uri selectedUri;
        List<Uri> multiSelected = new ArrayList<>();
        ImageProvider imageProvider;
        OnImageSelectedListener listener;
        OnMultiImageSelectedListener multiListener;

        BaseBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        public BaseBuilder setPeekHeight(int peekHeight) { this.peekHeight = peekHeight; return this; }
        public BaseBuilder setPreviewMaxCount(int count) { previewMaxCount = count; return this; }
        public BaseBuilder setSelectMaxCount(int count) { selectMaxCount = count; return this; }
        public BaseBuilder setSelectMinCount(int count) { selectMinCount = count; return this; }
        public BaseBuilder setCameraTileBackgroundResId(int resId) { cameraTileBackgroundResId = resId; return this; }
        public BaseBuilder setTitleBackgroundResId(int resId) { titleBackgroundResId = resId; return this; }
        public BaseBuilder showTitle(boolean show) { showTitle = show; return this; }
        public BaseBuilder showCameraTile(boolean show) { showCameraTile = show; return this; }
        public BaseBuilder showVideoMedia() { showVideoMedia = true; return this; }
        public BaseBuilder setTitle(String title) { this.title = title; return this; }
        public BaseBuilder setCompleteButtonText(String text) { completeButtonText = text; return this; }
        public BaseBuilder setEmptySelectionText(String text) { emptySelectionText = text; return this; }
        public BaseBuilder setSelectedUri(Uri uri) { selectedUri = uri; return this; }
        public BaseBuilder setImageProvider(ImageProvider provider) { imageProvider = provider; return this; }

        public BaseBuilder setSelectedUriList(List<Uri> uris) {
            multiSelected = uris == null ? new ArrayList<Uri>() : new ArrayList<>(uris);
            return this;
        }

        public void show(OnImageSelectedListener listener) {
            this.listener = listener;
            open();
        }

        public void showMultiImage(OnMultiImageSelectedListener listener) {
            multiListener = listener;
            open();
        }

        private void open() {
            TedBottomSheetDialogFragment sheet = new TedBottomPicker();
            sheet.builder = this;
            sheet.selected.addAll(multiSelected);
            sheet.show(activity.getSupportFragmentManager(), "TedBottomPicker");
        }
    }
}
