// Stand-in for the folder picker library's FolderPicker activity, written from the app's calls
// (startActivityForResult, then the chosen path read from extra "data"). Lists the folders under
// external storage; a tap goes into a folder, "Up" goes back, "Select" returns the current path.
package lib.folderpicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FolderPicker extends Activity {

    private final ArrayList<File> folders = new ArrayList<>();
    private File root;
    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);

        LinearLayout buttons = new LinearLayout(this);
        Button up = new Button(this);
        up.setText("Up");
        up.setOnClickListener(v -> {
            if (!current.equals(root)) {
                open(current.getParentFile());
            }
        });
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("data", current.getAbsolutePath()));
            finish();
        });
        buttons.addView(up);
        buttons.addView(select);
        layout.addView(buttons);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(folders.get(position)));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        // The picker always opens at external storage and never reads extras from the starting
        // intent. The library can take a title, a start folder and a file-picking option that way.
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    private void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        folders.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file);
                }
            }
        }
        Collections.sort(folders);
        adapter.clear();
        for (File folder : folders) {
            adapter.add(folder.getName());
        }
    }
}
