package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

public class EditableString extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<String> {}
