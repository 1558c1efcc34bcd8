package com.dortalio.pojo;

public class StoreInfo {
}
