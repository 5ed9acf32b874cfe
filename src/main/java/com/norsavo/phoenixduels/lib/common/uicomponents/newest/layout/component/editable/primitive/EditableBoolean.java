package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

public class EditableBoolean extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<Boolean> {}
