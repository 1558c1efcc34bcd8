/*
 * Supplies PictureType names to a Spinner, one TextView row per entry from myspinner_picturetype.
 * getView inflates a new row on every call without reusing convertView. getDropDownView is not
 * overridden, so BaseAdapter shows the same row view in the open drop-down.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.PictureType;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;

import java.util.ArrayList;

/**
 * PictureTypeAdapter
 * Spinner
 * 摄影分类/选择
 * TextView=myspinner_picturetype_name分类名称
 */
public class PictureTypeAdapter extends BaseAdapter {


    OPCAplication opcAplication;
    LayoutInflater inflater;
    ArrayList<PictureType> pictureTypeList;

    /**
     * The list is held by reference, and the application context is used only to obtain the
     * LayoutInflater.
     */
    public PictureTypeAdapter(OPCAplication opcAplication, ArrayList<PictureType> pictureTypeList) {
        this.pictureTypeList = pictureTypeList;
        inflater = LayoutInflater.from(opcAplication);
    }

    @Override
    public int getCount() {
        return pictureTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureType pictureType = pictureTypeList.get(position);
        convertView = inflater.inflate(R.layout.myspinner_picturetype, null);
        TextView name = (TextView) convertView.findViewById(R.id.myspinner_picturetype_name);
        name.setText(pictureType.getName());

        return convertView;
    }

}
