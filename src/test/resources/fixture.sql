-- Base rows of the tests: org 100 with a book (comprehensive assist: customers), the first periods
-- of 2024 (period 3 has an adjusting period 104), accounts, assist types and the data structures.
INSERT INTO bos_adminorg VALUES (100, 'HQ', '总部', 100), (300, 'D01', '财务部', 300);
INSERT INTO bd_customer VALUES (1001, 'C001', '客户甲', 1001), (1002, 'C002', '客户乙', 1002);
INSERT INTO bd_supplier VALUES (2001, 'S001', '供应商甲', 2001);
INSERT INTO bos_entityobject VALUES ('bd_customer', 'bd_customer', '客户'), ('bd_supplier', 'bd_supplier', '供应商'),
    ('bos_adminorg', 'bos_adminorg', '行政组织'), ('bd_material', 'bd_material', '物料');
INSERT INTO bd_period VALUES (101, 2024, 1, 1, FALSE, '1', '2024-01-01', '2024-01-31'), (102, 2024, 2, 1, FALSE, '2', '2024-02-01', '2024-02-29'),
    (103, 2024, 3, 1, FALSE, '3', '2024-03-01', '2024-03-31'), (104, 2024, 3, 1, TRUE, '3a', '2024-03-31', '2024-03-31');
INSERT INTO gl_accountbook VALUES (1, 100, 1, 1, 101, 1, 'comassist', '客户', '1', 'bd_customer', 'bd_customer');
INSERT INTO bd_asstacttype VALUES (1, '客户', 'f0001', '1', 'bd_customer', 1, NULL), (2, '地址', 'f0002', '3', NULL, 2, NULL),
    (3, '供应商', 'f0003', '1', 'bd_supplier', 3, NULL), (4, '物料', 'f0004', '1', 'bd_material', 4, NULL);
INSERT INTO bd_accountview VALUES (11, 11, '1001', '库存现金', '1', TRUE, FALSE, 0, 1, 1, 100, '2000-01-01', '2999-12-31'),
    (12, 12, '1122', '应收账款', '1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2999-12-31'),
    (13, 13, '1002', '银行存款', '1', TRUE, FALSE, 0, 1, 1, 100, '2000-01-01', '2024-02-15'),
    (14, 13, '1012', '银行存款', '1', TRUE, FALSE, 0, 1, 1, 100, '2024-02-15', '2999-12-31'),
    (15, 15, '2202', '应付账款', '-1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2999-12-31');
INSERT INTO bd_accountview__checkitementry VALUES (1, 12, 1, 1), (2, 12, 2, 2), (3, 15, 1, 3);
INSERT INTO gl_assist_bd VALUES (1, 'f0001', 1001), (3, 'f0003', 2001);
INSERT INTO gl_assist_txt VALUES (1, 'f0002', 'Road 1');

INSERT INTO fea_datastructure VALUES (1, '0201', 'Accounts', 'bd_accountview', 'Account', NULL),
    (2, '0203', 'AccountItems', 'bd_accountview', 'Item', NULL), (3, '0301', 'Balances', 'gl_balance', 'Balance', NULL),
    (4, '0302', 'Openings', 'gl_balance', 'Opening', NULL), (5, '0401', 'Vouchers', 'gl_voucher', 'Voucher', NULL);
INSERT INTO fea_datastructure__entries VALUES (101, 1, 1, '020101', 'Number', FALSE, NULL, '2', 'number'),
    (102, 1, 2, '020102', 'Name', FALSE, NULL, '2', 'name'),
    (201, 2, 1, '020301', 'Number', FALSE, NULL, '2', 'number'), (202, 2, 2, '020302', 'Seq', FALSE, NULL, '2', 'checkitementry.seq'),
    (203, 2, 3, '020303', 'Source', FALSE, NULL, '2', 'checkitementry.asstactitem.valuesource.name'),
    (204, 2, 4, '020304', 'Name', FALSE, NULL, '2', 'asstactitem.name'),
    (301, 3, 1, '030101', 'Year', FALSE, NULL, '2', 'period.periodyear'), (302, 3, 2, '030102', 'Period', FALSE, NULL, '2', 'period.periodnumber'),
    (303, 3, 3, '030103', 'Number', FALSE, NULL, '2', 'account.number'), (304, 3, 4, '030104', 'A', TRUE, NULL, '2', 'assgrp.id'),
    (305, 3, 5, '030105', 'BeginDC', FALSE, NULL, '2', 'begindc'), (306, 3, 6, '030106', 'Begin', FALSE, NULL, '2', 'beginlocal'),
    (307, 3, 7, '030107', 'Debit', FALSE, NULL, '2', 'debitlocal'), (308, 3, 8, '030108', 'End', FALSE, NULL, '2', 'endlocal'),
    (401, 4, 1, '030201', 'Year', FALSE, NULL, '2', 'exportyear'), (402, 4, 2, '030202', 'Period', FALSE, NULL, '2', 'firstperiod'),
    (403, 4, 3, '030203', 'Number', FALSE, NULL, '2', 'account.number'), (404, 4, 4, '030204', 'DC', FALSE, NULL, '2', 'account.dc'),
    (405, 4, 5, '030205', 'Amount', FALSE, NULL, '2', 'beginlocal'),
    (501, 5, 1, '040101', 'No', FALSE, NULL, '2', 'billno'), (502, 5, 2, '040102', 'Seq', FALSE, NULL, '2', 'seq'),
    (503, 5, 3, '040103', 'Number', FALSE, NULL, '2', 'account.number'), (504, 5, 4, '040104', 'A', TRUE, NULL, '2', 'assgrp'),
    (505, 5, 5, '040105', 'Debit', FALSE, NULL, '2', 'debitlocal'), (506, 5, 6, '040106', 'Cur', FALSE, NULL, '1', 'CNY'),
    (507, 5, 7, '040107', 'Memo', FALSE, NULL, NULL, NULL);
