package com.dortalio.entity;

public class Picture {
}
