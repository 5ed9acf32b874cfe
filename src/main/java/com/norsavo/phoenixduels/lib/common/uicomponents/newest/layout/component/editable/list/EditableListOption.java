package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

public class EditableListOption<T> extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<T> {}
