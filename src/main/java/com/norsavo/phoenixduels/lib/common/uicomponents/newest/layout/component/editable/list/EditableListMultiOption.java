package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

public class EditableListMultiOption extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<Object> {}
