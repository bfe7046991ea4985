// Stand-in for the Cloudroom video SDK model type, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class FileInfo {
}
