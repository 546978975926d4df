/*
 * Lets the user browse folders on external storage, starting from the parent of the external
 * storage directory, and lists each entry with a folder or audio icon and, for files, its size.
 * onCreate checks that storage is mounted, lists the start folder and computes free space before
 * setUI writes the root path and free-space label. The back key first steps back through
 * dirHistory. A result code of 10 from a launched screen is passed on with the selected path and a
 * placeholder duration before this screen closes.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolio.utils.SharePrefenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 歌曲文件管理
 */
public class FileManagerActivity extends BaseActivity {
    private ListView fileList;
    /**
     * currentDir is the folder being shown; dirHistory holds folders to return to when back is
     * pressed.
     */
    File currentDir, parentDir;
    File[] currentFiles;
    private SimpleAdapter fileAdapter;
    private TextView pathText;
    private String rootPath;
    Stack<File> dirHistory = new Stack<File>();
    SharePrefenceUtils session;
    /**
     * Free space in megabytes, as computed in onCreate.
     */
    private long freeSpace;
    String selectedPath;

    public void showDirectory(File f) {
        currentFiles = f.listFiles(new FileNameFilter());
        // A folder that cannot be listed (unreadable or gone) shows as empty.
        if (currentFiles == null) currentFiles = new File[0];
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (File file : currentFiles) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (file.isDirectory()) {
                map.put("icon", R.drawable.ic_folder);
            } else {
                map.put("icon", R.drawable.ic_audio);
                // Integer division rounds down, so a 1,500-byte file shows as 1KB and anything
                // under 1,024 bytes as 0KB. Folders get no fileSize key, so SimpleAdapter leaves
                // their size view blank.
                map.put("fileSize", file.length() / 1024 + "KB");
            }
            map.put("fileName", file.getName());
            list.add(map);
        }
        // A new adapter is built on every call, replacing the previous listing as a whole.
        fileAdapter = new SimpleAdapter(this, list, R.layout.file_item,
                new String[]{"fileName", "icon", "fileSize"}, new int[]{R.id.file_name, R.id.file_icon,
                R.id.file_size});
        fileList.setAdapter(fileAdapter);
        this.registerForContextMenu(fileList);
    }

    @Override
    protected void findUI() {
        head_left = (ImageButton) this.findViewById(R.id.title_personButtonId);
        head_Music = (ImageButton) this.findViewById(R.id.action);
        head_text = (TextView) this.findViewById(R.id.my_title);
        pathText = (TextView) this.findViewById(R.id.direct);
        fileList = (ListView) this.findViewById(R.id.file_list);
    }

    @Override
    protected void setUI() {
        head_left.setOnClickListener(this);
        head_text.setText("文件选择");
        pathText.setText("sd根路径:" + rootPath);
        // Values above 1024 MB switch to gigabytes with integer division, e.g. 3,500 MB shows as
        // 3GB; 1024 MB or less shows in MB.
        if (freeSpace > 1024) {
            pathText.append("\t\t\t\t\t剩余空间:" + freeSpace / 1024 + "GB");
        } else {
            pathText.append("\t\t\t\t\t剩余空间:" + freeSpace + "MB");
        }
        fileList.setOnItemClickListener(new FileItemClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For result code 10 the incoming intent is reused as this screen's result, with localPath
        // and a fixed "--:--" duration added.
        if (resultCode == 10) {
            data.putExtra("localPath", selectedPath);
            data.putExtra("duration", "--:--");
            this.setResult(10, data);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_manager);
        this.findUI();
        session = SharePrefenceUtils.getUtils();
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            rootPath = Environment.getExternalStorageDirectory().getParent();
            pathText.setText("sd根路径:" + rootPath);
            File currentFile = Environment.getExternalStorageDirectory().getParentFile();
            this.showDirectory(currentFile);
            // freeSpace is read before setUI builds the label. Without a card it stays 0 and
            // shows 0MB.
            freeSpace = Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
            currentDir = currentFile;

        } else {
            Toast.makeText(this, "未检测到sdcard,请正确安装sdcard!", Toast.LENGTH_LONG).show();
        }
        this.setUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dirHistory.isEmpty()) {
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While dirHistory has entries, back shows the previous folder and consumes the key;
            // only with an empty history does the key reach the superclass.
            if (!dirHistory.isEmpty()) {
                currentDir = dirHistory.pop();
                this.showDirectory(currentDir);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
