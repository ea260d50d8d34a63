/*
 * Shows each folder under appname as a tile in a sorted grid, followed by one "New Notebook" tile.
 * Tapping a notebook opens PageActivity with the folder's path and name. Tapping the last tile, or
 * long-pressing a notebook, opens RenameDialog, whose answer comes back through nameChanged. The
 * notebooks array is shared by the listeners and nameChanged, and every change re-reads the folder
 * so positions keep matching the tiles.
 */
package com.dortatro.ultipen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * The launcher: each notebook is a folder under appname, shown as a tile, with a last tile to
 * make a new one.
 */
public class NoteBooks extends Activity implements RenameDialog.onNameChangedListener {

	private Context mContext;
	private GridView gridview;
	private File[] notebooks;
	private String appname= new String(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.dortatro.ultipen/files/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The folder is made before the first listing, so listFiles has a directory to read.
		new File(appname).mkdirs();
		setContentView(R.layout.main);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tile positions are the notebooks' indexes, so one past the end is the New
				// Notebook tile. Its dialog starts with an empty name.
				if (position == notebooks.length) {
					new RenameDialog(mContext, NoteBooks.this, "", position).show();
					return;
				}
				Intent i = new Intent(mContext, PageActivity.class);
				i.putExtra("NOTEBOOKID", notebooks[position].getAbsolutePath());
				i.putExtra("TITLE", notebooks[position].getName());
				startActivity(i);
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (position < notebooks.length) {
					new RenameDialog(mContext, NoteBooks.this, notebooks[position].getName(), position).show();
				}
				// Returning true also consumes a long press on the New Notebook tile, which opens
				// nothing.
				return true;
			}
		});
		showNotebooks();
	}

	private void showNotebooks() {
		notebooks = new File(appname).listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// Files compare by path name, so tiles appear in name order, with "Maths" before
		// "Physics".
		Arrays.sort(notebooks);
		String[] names = new String[notebooks.length + 1];
		for (int i = 0; i < notebooks.length; i++) {
			names[i] = notebooks[i].getName();
		}
		names[notebooks.length] = "New Notebook";
		// Resource id 0 is never inflated, because getView builds every tile itself.
		gridview.setAdapter(new ArrayAdapter<String>(this, 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tile = new TextView(mContext);
				tile.setText(getItem(position));
				tile.setGravity(Gravity.CENTER);
				tile.setBackgroundResource(position < notebooks.length ? R.drawable.notebook : R.drawable.newnote);
				return tile;
			}
		});
	}

	/** pos is the new tile's position for a new notebook, else the notebook to rename. */
	public void nameChanged(String newName, int pos) {
		Log.d("NOTEBOOKS", newName + " " + Integer.toString(pos));
		// An empty name changes nothing on disk but still refreshes the grid.
		if (newName.length() > 0) {
			File folder = new File(appname, newName);
			// pos is compared with the array listed when the dialog opened. The refresh below
			// replaces that array, so later taps match the new sort.
			if (pos == notebooks.length) {
				folder.mkdirs();
			} else {
				notebooks[pos].renameTo(folder);
			}
		}
		showNotebooks();
	}
}
