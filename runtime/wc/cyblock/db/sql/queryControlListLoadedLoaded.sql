SELECT loaded FROM controllistloaded WHERE list = ?
