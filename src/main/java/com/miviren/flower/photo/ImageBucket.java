/*
 * Groups image items under a bucket name with a separately stored count.
 */
package com.miviren.flower.photo;

import java.util.List;

public class ImageBucket {

	public int count = 0;

	public String bucketName;

	public List<ImageItem> imageList;

}
