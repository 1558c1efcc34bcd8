package com.dortalio.response;

public class SavePointResponse extends BaseResponse {
}
