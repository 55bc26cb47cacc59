package com.torritra.s3helper;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Holds the app's one S3 client. The publication's objects are public, so the client signs
 * nothing (anonymous credentials).
 */
public class AmazonClientManager {
	
	private AmazonS3Client mS3Client = null;
	
	public synchronized AmazonS3Client getS3Client() {
		
		if (mS3Client == null) {
			
			mS3Client = new AmazonS3Client(new AnonymousAWSCredentials());
		}
		return mS3Client;
	}
}
