/*
 * Keeps the stickers placed on a video in three lists (library stickers, text and animated) behind
 * one lazily created shared instance. add chooses a list by stickerType, while remove, removeById
 * and getStickerById search all three. Index lookups and counts either target one type or, given 0
 * or any unlisted code, treat the lists as one sequence in the order stickers, text, animated.
 */
package org.cynefen.slideshow.sticker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoStickerManager {

	List<VideoSticker> stickerList = new ArrayList<VideoSticker>();
	List<VideoSticker> textList = new ArrayList<VideoSticker>();
	private final List<VideoSticker> mGifList = new ArrayList<VideoSticker>();
	/**
	 * The JVM builds the nested class, and so the single manager, the first time getInstance reads
	 * it, and class initialization runs only once.
	 */
	private static class SingleVideoStickerManger{
		public static final VideoStickerManager VIDEO_STICKER_MANAGER = new VideoStickerManager();
	}
	private VideoStickerManager(){
		
		
	}

	public static VideoStickerManager getInstance(){
		
		VideoStickerManager mgr = SingleVideoStickerManger.VIDEO_STICKER_MANAGER; 
		// The lists outlive each call; the editor's op bar empties them when it is disposed.
		return mgr; 
	}
	public void clear(){
		if(stickerList != null)
			stickerList.clear();
		if(textList != null)
			textList.clear();
		mGifList.clear();
	}
	/**
	 * A null argument is ignored. Type 1 goes to stickerList and type 2 to textList; any other
	 * value, not only 3, lands in the animated list.
	 */
	public void add(VideoSticker videoSticker){
		
		if(videoSticker != null){
			
			if(videoSticker.stickerType == VideoSticker.Type_BMSticker){
				
				if(stickerList != null){
					stickerList.add(videoSticker);
				}
			}else if(videoSticker.stickerType == VideoSticker.Type_Text){
				
				if(textList != null){
					textList.add(videoSticker);
				}
				
			}else{
				mGifList.add(videoSticker);
			}
			
		}
		
	}
	/**
	 * Tries every list, because the sticker's type is not consulted. VideoSticker does not
	 * override equals, so only the same object is removed, and only its first occurrence in each
	 * list.
	 */
	public void remove(VideoSticker videoSticker){
		
		if(videoSticker != null){
			
			if(stickerList != null){
				stickerList.remove(videoSticker);
			}
			
			if(textList != null){
				textList.remove(videoSticker);
			}
			
			mGifList.remove(videoSticker);
		}
		
	}
	/**
	 * 根据贴纸id移除
	 */
	public VideoSticker removeById(int id){
		
		// Searches stickers, then text, then animated stickers, and removes and returns only the
		// first sticker with this id; later duplicates stay. Returns null when no list has it.
		if(stickerList != null && stickerList.size() > 0){
			
			for(int i = 0; i < stickerList.size(); i++){
				
				if(stickerList.get(i).StickerID == id){
					return stickerList.remove(i);
				}
				
			}
		}
		if(textList != null && textList.size() > 0){
			
			for(int i = 0; i < textList.size(); i++){
				
				if(textList.get(i).StickerID == id){
					return textList.remove(i);
				}
				
			}
		}
		if(mGifList.size()>0){
			for(int i=0;i<mGifList.size();i++){
				
				if(mGifList.get(i).StickerID == id){ 
					return mGifList.remove(i);
				}
			}
		}
		
		return null;
	}
	/**
	 * Type 0 selects the combined sequence, so this indexes across all three lists.
	 */
	public VideoSticker get(int index){
		
		return get(index, 0);
	}
	public VideoSticker get(int index, int stickerType){
		
		// A negative index returns null for every type, including the combined lookup.
		if(index < 0){
			return null;
		}
		
		if(stickerType == VideoSticker.Type_BMSticker){
			
			if(stickerList != null && index < stickerList.size()){
				return stickerList.get(index);
			}else{
				return null;
			}
		}else if(stickerType == VideoSticker.Type_Text){
			
			if(textList != null && index < textList.size()){
				return textList.get(index);
			}else
				return null;
		}else if(stickerType == VideoSticker.Type_Gif){ // 获取 GIF类型的
			
			// An out-of-range index falls through to the final return null.
			if(index < mGifList.size()){
				return mGifList.get(index);
			}
		}else{
			
			//所有类型的查找
			if(stickerList != null){
				
				if(index < stickerList.size()){
					
					return stickerList.get(index);
				}else{
					// Example: with 2 stickers, 1 text and 3 animated, index 4 becomes 2 here,
					// then 1 after the text list, returning the second animated sticker.
					index -= stickerList.size();
				}
				
			}
			
			if(textList != null){
				
				if(index < textList.size()){
					
					return textList.get(index);
				}else{
					index -= textList.size();
				}
			}
			
			if(index < mGifList.size()){
				return mGifList.get(index);
			}
		}
		
		return null;
	}
	/**
	 * Same search order as removeById but leaves the lists unchanged; returns the first match or
	 * null.
	 */
	public VideoSticker getStickerById(int videoId){
		
		if(stickerList != null && stickerList.size() > 0){
			for(int i = 0; i < stickerList.size(); i++){
				VideoSticker videoSticker = stickerList.get(i);
				
				if(videoSticker.StickerID == videoId){
					return videoSticker;
				}
			}
			
		}
		if(textList != null && textList.size() > 0){
			for(int i = 0; i < textList.size(); i++){
				VideoSticker videoSticker = textList.get(i);
				
				if(videoSticker.StickerID == videoId){
					return videoSticker;
				}
			}
		}
		if(mGifList.size() > 0){
			for(int i = 0; i < mGifList.size(); i++){
				VideoSticker videoSticker = mGifList.get(i);
				
				if(videoSticker.StickerID == videoId){
					return videoSticker;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Passes 0, which getCount(int) treats as the total across all lists.
	 */
	public int getCount(){
		return getCount(0);
	}
	public int getCount(int stickerType){
		
		if(stickerType == VideoSticker.Type_BMSticker){
			
			if(stickerList != null){
				return stickerList.size();
			}
		}else if(stickerType == VideoSticker.Type_Text){
			
			if(textList != null){
				return textList.size();
			}
			
		}else if(stickerType == VideoSticker.Type_Gif){
			// Logs the size on every call of this branch.
			Log.i("tt--","--this.mGifList.size()--"+mGifList.size());
			return mGifList.size();
			
		}else{
			// Reached for 0 and for any code other than 1, 2 or 3, so unknown types count every
			// sticker.
			int count = 0;
			
			if(stickerList != null){
				count += stickerList.size();
			}
			
			if(textList != null){
				
				count += textList.size();
			}
			count += mGifList.size();
			return count;
		}
		return 0;
	}
	
}
