package com.dortalio.pojo;

public class Location {
}
