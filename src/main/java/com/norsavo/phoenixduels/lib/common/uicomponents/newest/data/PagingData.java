package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

public class PagingData { public static class PaginationController {} }
