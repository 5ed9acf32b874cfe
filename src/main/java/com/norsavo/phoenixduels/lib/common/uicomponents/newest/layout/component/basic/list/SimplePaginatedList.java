package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

public class SimplePaginatedList<T> extends PaginatedList<T> {}
