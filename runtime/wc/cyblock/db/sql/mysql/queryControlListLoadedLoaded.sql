SELECT loaded FROM controlListLoaded WHERE list = ?
