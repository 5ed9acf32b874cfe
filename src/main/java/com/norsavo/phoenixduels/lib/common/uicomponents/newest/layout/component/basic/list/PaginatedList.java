package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

public abstract class PaginatedList<T> extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent {}
