/*
 * A bottom dialog for picking a province, a city and an area, read from a raw JSON resource when
 * the builder is made. The builder keeps the level being shown and the indexes of the chosen
 * province and city, and one list adapter is refilled with the names for that level. Picking a
 * province opens its cities, picking a city opens its areas, and picking an area closes the dialog
 * and reports the three names to the listener. The province and city tabs above the list step back
 * to earlier levels, and the close icon cancels.
 */
package com.ralvavia.lookmovieenglish.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.app.AppAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then one of its cities, then one of that city's areas. The choices come from
 * res/raw/address_data.json: provinces with "name" and "city", cities with "name" and "area".
 */
public final class AddressDialog {

    private AddressDialog() {}

    public static final class Builder extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private static final int LEVEL_PROVINCE = 0;
        private static final int LEVEL_CITY = 1;
        private static final int LEVEL_AREA = 2;

        private final TextView titleView;
        private final TextView provinceView;
        private final TextView cityView;
        private final TextView areaView;
        private final NameAdapter adapter;
        /**
         * Parsed once in the constructor; an unreadable or invalid resource leaves it empty.
         */
        private final JSONArray provinces;

        /**
         * The list being shown; it decides what an item tap means in onItemClick.
         */
        private int level;
        /**
         * Stays -1 until a province is picked, as does cityIndex until a city is picked; showLevel
         * hides the following tab while the value is -1.
         */
        private int provinceIndex = -1;
        private int cityIndex = -1;
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.address_dialog);
            setGravity(Gravity.BOTTOM);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            titleView = findViewById(R.id.tv_address_title);
            provinceView = findViewById(R.id.tv_address_province);
            cityView = findViewById(R.id.tv_address_city);
            areaView = findViewById(R.id.tv_address_area);
            RecyclerView recyclerView = findViewById(R.id.rv_address_list);
            adapter = new NameAdapter(context);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            // Taps on the close icon and on the province and city tabs come back to onClick.
            setOnClickListener(R.id.iv_address_close, R.id.tv_address_province, R.id.tv_address_city);
            provinces = readProvinces(context);
            showLevel(LEVEL_PROVINCE);
        }

        public Builder setTitle(CharSequence text) {
            titleView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_address_close) {
                dismiss();
                if (listener != null) {
                    // Closing with the icon counts as a cancel; picking an area reports onSelected
                    // instead.
                    listener.onCancel(getDialog());
                }
            } else if (id == R.id.tv_address_province) {
                showLevel(LEVEL_PROVINCE);
            } else if (id == R.id.tv_address_city && provinceIndex >= 0) {
                showLevel(LEVEL_CITY);
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            if (level == LEVEL_PROVINCE) {
                provinceIndex = position;
                // A new province drops the old city, so the city tab shows the hint and the area
                // tab hides until a city is picked again.
                cityIndex = -1;
                showLevel(LEVEL_CITY);
            } else if (level == LEVEL_CITY) {
                cityIndex = position;
                showLevel(LEVEL_AREA);
            } else {
                dismiss();
                if (listener != null) {
                    // The area name comes from the list itself, while the province and city names
                    // come from the saved indexes.
                    listener.onSelected(getDialog(), provinceName(), cityName(), adapter.getItem(position));
                }
            }
        }

        private void showLevel(int level) {
            this.level = level;
            String hint = getString(R.string.address_hint);
            // A tab with no choice yet shows the hint, and the area tab always shows the hint,
            // because picking an area ends the dialog.
            provinceView.setText(provinceIndex >= 0 ? provinceName() : hint);
            cityView.setText(cityIndex >= 0 ? cityName() : hint);
            areaView.setText(hint);
            // Going back to the province level keeps a picked city on its tab until another
            // province is picked.
            cityView.setVisibility(provinceIndex >= 0 ? View.VISIBLE : View.GONE);
            areaView.setVisibility(cityIndex >= 0 ? View.VISIBLE : View.GONE);
            provinceView.setSelected(level == LEVEL_PROVINCE);
            cityView.setSelected(level == LEVEL_CITY);
            areaView.setSelected(level == LEVEL_AREA);
            if (level == LEVEL_PROVINCE) {
                adapter.setData(names(provinces));
            } else if (level == LEVEL_CITY) {
                adapter.setData(names(cities()));
            } else {
                // Areas come from the "area" array of the picked city of the picked province.
                adapter.setData(names(cities().optJSONObject(cityIndex).optJSONArray("area")));
            }
        }

        private JSONArray cities() {
            return provinces.optJSONObject(provinceIndex).optJSONArray("city");
        }

        private String provinceName() {
            return provinces.optJSONObject(provinceIndex).optString("name");
        }

        private String cityName() {
            return cities().optJSONObject(cityIndex).optString("name");
        }

        /** The names in an array of objects with "name", or of plain strings. */
        private static List<String> names(JSONArray array) {
            List<String> names = new ArrayList<>();
            // A null array gives an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                Object item = array.opt(i);
                String name = item instanceof JSONObject
                        ? ((JSONObject) item).optString("name") : String.valueOf(item);
                // Entries with an empty name are skipped.
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
            return names;
        }

        private static JSONArray readProvinces(Context context) {
            // Reads the whole resource into memory, then decodes it as UTF-8 and parses it as one
            // JSON array.
            try (InputStream in = context.getResources().openRawResource(R.raw.address_data)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // A read or parse failure gives an empty array, so the dialog opens with an empty
                // list.
                return new JSONArray();
            }
        }
    }

    /**
     * Plain text rows for the names of the level being shown.
     */
    private static final class NameAdapter extends AppAdapter<String> {

        private NameAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private final class ViewHolder extends AppViewHolder {

            private final TextView textView;

            private ViewHolder() {
                super(R.layout.menu_item);
                textView = findViewById(R.id.tv_menu_text);
            }

            @Override
            public void onBindView(int position) {
                textView.setText(getItem(position));
            }
        }
    }

    public interface OnListener {

        void onSelected(BaseDialog dialog, String province, String city, String area);

        /**
         * The default does nothing, so a listener needs to handle only a completed pick.
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
