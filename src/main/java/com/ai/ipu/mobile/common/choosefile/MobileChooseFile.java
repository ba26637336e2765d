/*
 * Lets script code pick one or more files through the system content picker and returns their
 * paths through the plugin callback. chooseFile(JSONArray) reads a MIME filter and a multi-select
 * flag, then launches an ACTION_GET_CONTENT intent under request code 200. Later, onActivityResult
 * turns the returned URI, or the clip data, into a single path string or a JSON array string of
 * paths.
 */
package com.ai.ipu.mobile.common.choosefile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * 选择文件
 */

public class MobileChooseFile extends Plugin {


	public MobileChooseFile(IIpuMobile ipumobile)
	{
		super(ipumobile);
	}
	
	/**
	 * onActivityResult matches this code so that results from other activity requests reaching
	 * this plugin are ignored.
	 */
	private final int FILE_REQUEST_CODE = 200;
	
	public void chooseFile(JSONArray params)throws Exception{
		String type = params.optString(0, "*/*");	//只能选择该类型的文件，如果为空则是全部文件
        boolean isMultiple = params.optBoolean(1, false);	//允许选择多个文件
        chooseFile(type, isMultiple);
	}
	
	private void chooseFile(String acceptType, boolean isMultiple) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, FILE_REQUEST_CODE);	//停留在当前页面，等待回调
	}
	
    //接收选择结果，返回文件路径
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Make sure the request was successful
        if (requestCode == FILE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            //file协议的单文件，直接返回文件路径
            if (data.getData() != null && "file".equalsIgnoreCase(data.getData().getScheme())) {
            	String path = data.getData().getPath();
            	callback(path);
                return;
            }
            //多文件时，返回JSON格式
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN&& data.getClipData()!=null) {
    			int count = data.getClipData().getItemCount();
    			//用JSonArray返回多个文件地址
    			JSONArray paths = new JSONArray();
    			for (int currentItem = 0; currentItem < count; currentItem++) {
    				Uri fileUri = data.getClipData().getItemAt(currentItem).getUri();
    				String path=FileUriUtil.getPath(context, fileUri);
    				paths.put(path);
    			}
    			callback(paths.toString());
            }
            // 单个文件时
            else if (data.getData() != null) {
                // Get the Uri of the selected file
            		String path = FileUriUtil.getPath(context, data.getData());
            		callback(path);
            }
        }
    }

}
