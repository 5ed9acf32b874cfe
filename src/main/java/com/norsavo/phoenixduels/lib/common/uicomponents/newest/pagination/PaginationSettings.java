package com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination;

public class PaginationSettings { public enum ItemsAlign {X} }
