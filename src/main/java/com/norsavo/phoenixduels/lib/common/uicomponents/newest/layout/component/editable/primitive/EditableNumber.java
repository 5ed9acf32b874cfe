package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

public class EditableNumber<T extends Number> extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<T> {}
