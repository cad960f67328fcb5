/*
 * Holds a single process-wide ImageItem list behind a lazily created singleton; getInstance is
 * synchronized so concurrent first calls still create one instance.
 */
package im.wode.wode.util;

import im.wode.wode.ui.photo.ImageItem;

import java.util.ArrayList;

public class ImageItemListContainer {
	private static ImageItemListContainer instance;
	
	private ArrayList<ImageItem> list;
	
	public synchronized static ImageItemListContainer getInstance(){
		if(instance == null){
			instance = new ImageItemListContainer();
		}
		return instance;
	}
	
	public ArrayList<ImageItem> getData(){
		return list;
	}
	
	/**
	 * Stores the reference as given, null included; the log call reports only its size, and only
	 * in debug builds.
	 */
	public void setData(ArrayList<ImageItem> list){
		if(list != null)
			LogWrapper.e(ImageItemListContainer.class.getSimpleName(), list.size()+"");
		else
			LogWrapper.e(ImageItemListContainer.class.getSimpleName(), "imageitemlistcontainer is empty");
		this.list = list;
	}
	
}
