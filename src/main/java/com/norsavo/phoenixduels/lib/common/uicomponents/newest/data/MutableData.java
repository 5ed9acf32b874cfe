package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

public class MutableData<T> {}
