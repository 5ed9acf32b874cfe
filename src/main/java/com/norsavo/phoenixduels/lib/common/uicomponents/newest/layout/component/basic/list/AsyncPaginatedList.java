package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

public class AsyncPaginatedList<T> extends PaginatedList<T> {}
